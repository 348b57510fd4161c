/*
 * Binds a CommonShareItem into a share list item. The user's avatar goes into the avatar image, a
 * title computed by the title function goes into the title view, and the description of the item's
 * share info goes into the description view. Dirty bits work as in the dialog bindings: 0x1 marks
 * the item, 0x2 marks a full rebind, and the 0x3 mask checks both. The QR code and poster views
 * are found but not bound here.
 */
package me.dradalin.framework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ItemCommonShareBindingImpl extends ItemCommonShareBinding  {

    /**
     * Five ids fill slots 1 to 5 of a six-entry array, in the order the parent constructor takes
     * its views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_avatar, 1);
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_qr_code, 2);
        sViewsWithIds.put(me.dradalin.framework.R.id.poster_view, 3);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_desc, 4);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_title, 5);
    }

    public ItemCommonShareBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sViewsWithIds));
    }
    private ItemCommonShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-rebind bit, separate from the item bit 0x1.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        if (me.dradalin.framework.BR.item == variableId) {
            // A value that is not a CommonShareItem fails this cast.
            setItem((me.dradalin.framework.data.CommonShareItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(me.dradalin.framework.data.CommonShareItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // ORing keeps any pending full-rebind bit.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock, so a concurrent setItem sets its bit again for the next
            // pass.
            mDirtyFlags = 0;
        }
        me.dradalin.framework.data.CommonShareItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {
            String itemUserAvatar = null;
            String itemTitle = null;
            String itemShareInfoDesc = null;
            if (item != null) {
                // A missing user leaves the avatar null, while the title and description are still
                // read.
                if (item.getUser() != null) itemUserAvatar = item.getUser().getAvatar();
                // The title comes from a function that takes the whole item, not from one field.
                itemTitle = me.dradalin.framework.data.ShareInfoKtKt.title(item);
                // Expects a non-null item to carry share info, since its desc is read directly.
                itemShareInfoDesc = item.getShareInfo().getDesc();
            }
            me.dradalin.framework.ui.databinding.adapters.ImageViewAdapter.adaptAvatar(this.ivAvatar, itemUserAvatar);
            me.dradalin.framework.ui.databinding.adapters.TextViewAdapter.adaptText(this.tvTitle, itemTitle);
            me.dradalin.framework.ui.databinding.adapters.TextViewAdapter.adaptText(this.tvDesc, itemShareInfoDesc);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
