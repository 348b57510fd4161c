/*
 * Concrete binding for activity_xb_consult. It maps the layout's views into an array, hands two of
 * them to the base class as typed fields, and otherwise only tracks a dirty flag, because no
 * variables or expressions are bound.
 */
package com.velvenia.heroescamp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityXbConsultBindingImpl extends ActivityXbConsultBinding  {

    /**
     * The table tells mapBindings which slot each id'd view fills: R.id.icon_consult goes to slot
     * 1 and R.id.toolbar to slot 2.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.velvenia.heroescamp.R.id.icon_consult, 1);
        sViewsWithIds.put(com.velvenia.heroescamp.R.id.toolbar, 2);
    }

    public ActivityXbConsultBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots are needed to cover indexes up to 2. Slot 0 is not read here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sViewsWithIds));
    }
    private ActivityXbConsultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts assume the layout's icon_consult is an ImageView and its toolbar is the
        // appcompat Toolbar. A different view type would throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x1 makes hasPendingBindings true until executeBindings reads the flags
                // and zeroes them under the same lock.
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
        // With no declared variables, every variable id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
