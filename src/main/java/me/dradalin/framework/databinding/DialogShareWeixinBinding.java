package me.dradalin.framework.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import me.dradalin.framework.data.ShareInfo;

/**
 * Holds thirteen views of a sharing dialog and one bindable ShareInfo item. setItem is left to the
 * subclass, which also copies the item's fields into the views. getItem returns the last item
 * stored.
 */
public abstract class DialogShareWeixinBinding extends ViewDataBinding {
  public final ImageView btnClose;
  public final TextView btnFriend;
  public final TextView btnTimeline;
  public final FrameLayout flItem;
  public final ImageView ivAvatar;
  public final ImageView ivPost;
  public final ImageView ivQrCode;
  public final ImageView ivSaveImg;
  public final LinearLayout llBottom;
  public final TextView tvDesc;
  public final TextView tvDesc2;
  public final TextView tvSaveClose;
  public final TextView tvTitle;

  /**
   * May be null; the subclass then passes null for each bound value.
   */
  @Bindable
  protected ShareInfo mItem;

  protected DialogShareWeixinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose,
      TextView btnFriend,
      TextView btnTimeline,
      FrameLayout flItem,
      ImageView ivAvatar,
      ImageView ivPost,
      ImageView ivQrCode,
      ImageView ivSaveImg,
      LinearLayout llBottom,
      TextView tvDesc,
      TextView tvDesc2,
      TextView tvSaveClose,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnFriend = btnFriend;
    this.btnTimeline = btnTimeline;
    this.flItem = flItem;
    this.ivAvatar = ivAvatar;
    this.ivPost = ivPost;
    this.ivQrCode = ivQrCode;
    this.ivSaveImg = ivSaveImg;
    this.llBottom = llBottom;
    this.tvDesc = tvDesc;
    this.tvDesc2 = tvDesc2;
    this.tvSaveClose = tvSaveClose;
    this.tvTitle = tvTitle;
  }

  /**
   * The implementation stores the item, sets its dirty bit and requests a rebind.
   */
  public abstract void setItem(ShareInfo item);

  public ShareInfo getItem() {
    return mItem;
  }
}
