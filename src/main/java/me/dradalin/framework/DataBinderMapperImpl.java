/*
 * Maps layout resources to their data-binding classes. getDataBinder turns a layout resource id
 * into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root
 * view's tag is the exact string expected for that layout and builds the matching BindingImpl.
 * getLayoutId does the reverse, from tag string to resource id, and convertBrIdToString turns BR
 * ids into variable names. All lookup tables are filled once in static initialisers and are only
 * read afterwards.
 */
package me.dradalin.framework;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dradalin.framework.databinding.DialogCommonShareBindingImpl;
import me.dradalin.framework.databinding.DialogSharePosterToWeixinBindingImpl;
import me.dradalin.framework.databinding.DialogShareWeixinBindingImpl;
import me.dradalin.framework.databinding.ItemCommonShareBindingImpl;
import me.dradalin.framework.databinding.ItemLogBindingImpl;
import me.dradalin.framework.databinding.ItemShareBindingImpl;
import me.dradalin.framework.databinding.ViewEmptyBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
     * mean that the layout is not one of these seven.
     */
    private static final int LAYOUT_DIALOGCOMMONSHARE = 1;

    private static final int LAYOUT_DIALOGSHAREPOSTERTOWEIXIN = 2;

    private static final int LAYOUT_DIALOGSHAREWEIXIN = 3;

    private static final int LAYOUT_ITEMCOMMONSHARE = 4;

    private static final int LAYOUT_ITEMLOG = 5;

    private static final int LAYOUT_ITEMSHARE = 6;

    private static final int LAYOUT_VIEWEMPTY = 7;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.dialog_common_share, LAYOUT_DIALOGCOMMONSHARE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.dialog_share_poster_to_weixin, LAYOUT_DIALOGSHAREPOSTERTOWEIXIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.dialog_share_weixin, LAYOUT_DIALOGSHAREWEIXIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.item_common_share, LAYOUT_ITEMCOMMONSHARE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.item_log, LAYOUT_ITEMLOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(me.dradalin.framework.R.layout.item_share, LAYOUT_ITEMSHARE);
        // The unqualified R resolves to me.dradalin.framework.R because this class is in that
        // package, so this is the same id used in InnerLayoutIdLookup.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_empty, LAYOUT_VIEWEMPTY);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id not in the table yields 0, skips the block and returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag picks the binding class, so a view without one cannot be bound and fails
            // with a RuntimeException.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_DIALOGCOMMONSHARE: {
                    // Only this exact tag is accepted; any other tag on a view inflated from this
                    // layout throws IllegalArgumentException naming the tag it received. The other
                    // six cases follow the same pattern.
                    if ("layout/dialog_common_share_0".equals(tag)) {
                        return new DialogCommonShareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_common_share is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSHAREPOSTERTOWEIXIN: {
                    if ("layout/dialog_share_poster_to_weixin_0".equals(tag)) {
                        return new DialogSharePosterToWeixinBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_share_poster_to_weixin is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSHAREWEIXIN: {
                    if ("layout/dialog_share_weixin_0".equals(tag)) {
                        return new DialogShareWeixinBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_share_weixin is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCOMMONSHARE: {
                    if ("layout/item_common_share_0".equals(tag)) {
                        return new ItemCommonShareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_common_share is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMLOG: {
                    if ("layout/item_log_0".equals(tag)) {
                        return new ItemLogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_log is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHARE: {
                    if ("layout/item_share_0".equals(tag)) {
                        return new ItemShareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_share is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWEMPTY: {
                    if ("layout/view_empty_0".equals(tag)) {
                        return new ViewEmptyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_empty is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before the id is looked up.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The switch has no cases, so a known id with a non-null tag still returns null; a
            // null tag on the first view still throws.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and a tag missing from the table both give 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id with no entry; for example, 2 gives "isHide", the
        // name of BR.isHide.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is the only dependency listed.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class whose table is filled the first time convertBrIdToString reads it; its three
     * entries match the BR constants.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "item");
            sKeys.put(2, "isHide");
        }
    }

    /**
     * Keys are the same tag strings that getDataBinder checks, and values are the layout resource
     * ids, so this table inverts that check.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

        static {
            sKeys.put("layout/dialog_common_share_0", me.dradalin.framework.R.layout.dialog_common_share);
            sKeys.put("layout/dialog_share_poster_to_weixin_0", me.dradalin.framework.R.layout.dialog_share_poster_to_weixin);
            sKeys.put("layout/dialog_share_weixin_0", me.dradalin.framework.R.layout.dialog_share_weixin);
            sKeys.put("layout/item_common_share_0", me.dradalin.framework.R.layout.item_common_share);
            sKeys.put("layout/item_log_0", me.dradalin.framework.R.layout.item_log);
            sKeys.put("layout/item_share_0", me.dradalin.framework.R.layout.item_share);
            sKeys.put("layout/view_empty_0", me.dradalin.framework.R.layout.view_empty);
        }
    }
}
