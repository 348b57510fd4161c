// Stands in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves:
// only the members the binding classes of this app and their callers use.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates or binds a data-binding layout through the app's merged mapper (androidx.databinding.DataBinderMapperImpl). */
public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static final DataBindingComponent sDefaultComponent = null;

    /** The binding of the inflated layout, or null if layoutId is not a data-binding layout. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        boolean attached = parent != null && attachToParent;
        int start = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // attached: inflate returned the parent; the layout's root is the first child added
        return (T) sMapper.getDataBinder(sDefaultComponent, attached ? parent.getChildAt(start) : view, layoutId);
    }

    /** Binds a view inflated from a data-binding layout, found by its root tag "layout/<name>_0". */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        int layoutId = tag instanceof String ? sMapper.getLayoutId((String) tag) : 0;
        if (layoutId == 0) throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        return (T) sMapper.getDataBinder(sDefaultComponent, root, layoutId);
    }
}
