/*
 * Maps layout resource ids to this app's generated binding classes for data binding. A layout id
 * is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local number. The root view's
 * tag is then checked against the expected "layout/<name>_0" tag, and the matching BindingImpl is
 * built. getLayoutId goes the other way, from a tag to a resource id, and convertBrIdToString
 * names the variable ids.
 */
package com.velvenia.heroescamp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velvenia.heroescamp.databinding.ActivityPushRouteBindingImpl;
import com.velvenia.heroescamp.databinding.ActivityXbConsultBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get answers 0 for an absent key, and 0 then
     * means the layout does not belong to this module.
     */
    private static final int LAYOUT_ACTIVITYPUSHROUTE = 1;

    private static final int LAYOUT_ACTIVITYXBCONSULT = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.velvenia.heroescamp.R.layout.activity_push_route, LAYOUT_ACTIVITYPUSHROUTE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.velvenia.heroescamp.R.layout.activity_xb_consult, LAYOUT_ACTIVITYXBCONSULT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Example: R.layout.activity_push_route maps to 1. A layout from another module maps to 0
        // and falls through to null, which lets the merged mapper ask its other mappers.
        if(localizedLayoutId > 0) {
            // An untagged root cannot be matched to a layout variant, so this throws instead of
            // returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYPUSHROUTE: {
                    // Only the _0 variant of each layout is listed, so any other tag value is
                    // rejected with IllegalArgumentException.
                    if ("layout/activity_push_route_0".equals(tag)) {
                        return new ActivityPushRouteBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_push_route is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYXBCONSULT: {
                    if ("layout/activity_xb_consult_0".equals(tag)) {
                        return new ActivityXbConsultBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_xb_consult is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No layout here is bound from several root views, so the switch has no cases. A known
            // layout whose first view is tagged still ends in null.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get gives null for any id outside 0 to 2. For example, 1 gives "item".
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The framework module's mapper is listed here so that its layouts resolve through the
        // same merged mapper.
        result.add(new me.dradalin.framework.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            // Id 0, "_all", is the id data binding uses when every variable changes.
            sKeys.put(0, "_all");
            sKeys.put(1, "item");
            sKeys.put(2, "isHide");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            // Keys are the same root tags that getDataBinder compares against.
            sKeys.put("layout/activity_push_route_0", com.velvenia.heroescamp.R.layout.activity_push_route);
            sKeys.put("layout/activity_xb_consult_0", com.velvenia.heroescamp.R.layout.activity_xb_consult);
        }
    }
}
