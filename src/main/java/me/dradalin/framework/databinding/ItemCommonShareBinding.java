/*
 * Exposes the avatar, QR code and poster image views plus the description and title text views of
 * a share list item, together with a bindable CommonShareItem. setItem is left to the subclass,
 * and getItem returns the stored item.
 */
package me.dradalin.framework.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import me.dradalin.framework.data.CommonShareItem;

public abstract class ItemCommonShareBinding extends ViewDataBinding {
  public final ImageView ivAvatar;
  public final ImageView ivQrCode;
  public final ImageView posterView;
  public final TextView tvDesc;
  public final TextView tvTitle;

  /**
   * May be null; the subclass then passes null to each bound view.
   */
  @Bindable
  protected CommonShareItem mItem;

  protected ItemCommonShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar,
      ImageView ivQrCode,
      ImageView posterView,
      TextView tvDesc,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.ivQrCode = ivQrCode;
    this.posterView = posterView;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  public abstract void setItem(CommonShareItem item);

  public CommonShareItem getItem() {
    return mItem;
  }
}
