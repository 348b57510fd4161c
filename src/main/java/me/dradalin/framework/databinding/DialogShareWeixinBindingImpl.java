/*
 * Binds a ShareInfo to the share dialog. setItem, or setVariable with the item id, stores the item
 * and sets dirty bit 0x1, while invalidateAll sets bit 0x2; either then requests a rebind.
 * executeBindings takes and clears the flags under the lock. If either bit is set, it copies
 * avatar, title, desc and desc2 from the item into the avatar image and three text views through
 * the project's view adapters. The other nine views are only found and exposed.
 */
package me.dradalin.framework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class DialogShareWeixinBindingImpl extends DialogShareWeixinBinding  {

    /**
     * Thirteen ids fill slots 1 to 13 of a 14-entry array.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_close, 1);
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_friend, 2);
        sViewsWithIds.put(me.dradalin.framework.R.id.btn_timeline, 3);
        sViewsWithIds.put(me.dradalin.framework.R.id.fl_item, 4);
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_avatar, 5);
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_post, 6);
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_qr_code, 7);
        sViewsWithIds.put(me.dradalin.framework.R.id.iv_save_img, 8);
        sViewsWithIds.put(me.dradalin.framework.R.id.ll_bottom, 9);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_desc, 10);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_desc2, 11);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_save_close, 12);
        sViewsWithIds.put(me.dradalin.framework.R.id.tv_title, 13);
    }

    public DialogShareWeixinBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sViewsWithIds));
    }
    private DialogShareWeixinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        // Ensures a first binding pass even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything. It is kept apart from the item bit 0x1, and the
                // 0x3 mask catches both.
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
        // Only the item id is accepted. A value that is not a ShareInfo fails the cast with a
        // ClassCastException.
        if (me.dradalin.framework.BR.item == variableId) {
            setItem((me.dradalin.framework.data.ShareInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(me.dradalin.framework.data.ShareInfo Item) {
        this.mItem = Item;
        synchronized(this) {
            // The item bit is ORed in, so a pending 0x2 bit is kept.
            mDirtyFlags |= 0x1L;
        }
        // Only requests the rebind; the views change later, when bindings are executed.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the lock is released. An item set in between is used now, and its flag stays
        // set for one more pass.
        me.dradalin.framework.data.ShareInfo item = mItem;

        // Example: after invalidateAll alone the flags are 0x2, and after a setItem on top they
        // are 0x3; both pass the mask. With flags of 0 the views are left as they are.
        if ((dirtyFlags & 0x3L) != 0) {
            String itemAvatar = null;
            String itemTitle = null;
            String itemDesc = null;
            String itemDesc2 = null;
            // A null item still runs the four adapters, with null for every value.
            if (item != null) {
                itemAvatar = item.getAvatar();
                itemTitle = item.getTitle();
                itemDesc = item.getDesc();
                itemDesc2 = item.getDesc2();
            }
            me.dradalin.framework.ui.databinding.adapters.ImageViewAdapter.adaptAvatar(this.ivAvatar, itemAvatar);
            me.dradalin.framework.ui.databinding.adapters.TextViewAdapter.adaptText(this.tvTitle, itemTitle);
            me.dradalin.framework.ui.databinding.adapters.TextViewAdapter.adaptText(this.tvDesc, itemDesc);
            me.dradalin.framework.ui.databinding.adapters.TextViewAdapter.adaptText(this.tvDesc2, itemDesc2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
