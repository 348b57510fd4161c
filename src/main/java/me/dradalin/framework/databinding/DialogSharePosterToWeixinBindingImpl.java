package me.dradalin.framework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Finds the four views of the poster dialog by id and passes them up in the order the parent
 * constructor expects. A rebind has no variables to apply and only clears the dirty flags.
 */
public class DialogSharePosterToWeixinBindingImpl extends DialogSharePosterToWeixinBinding  {

    /**
     * The ids go into slots 1 to 4 of a five-entry array. Each cast below must match the view type
     * declared for that slot.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_close, 1);
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_friend, 2);
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_timeline, 3);
        sViewsWithIds.put(me.dradalin.framework.R.id.poster, 4);
    }

    public DialogSharePosterToWeixinBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sViewsWithIds));
    }
    private DialogSharePosterToWeixinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (ezy.ui.widget.poster.PosterView) bindings[4]
            );
        // Forces one initial binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag bit stands for everything.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Every variable id is refused, since none is declared.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock; no view values follow from them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
