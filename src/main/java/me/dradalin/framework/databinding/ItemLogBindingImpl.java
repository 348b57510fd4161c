/*
 * Binds nothing. The log item layout has no variables, so a rebind only clears the single dirty
 * bit.
 */
package me.dradalin.framework.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ItemLogBindingImpl extends ItemLogBinding  {

    public ItemLogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // With no id map and a size of 1, mapBindings collects no child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null));
    }
    private ItemLogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // No variable is declared, so every id is refused.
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
