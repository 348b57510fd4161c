/*
 * Exposes the close button, two image buttons and the list of a share dialog as fields, which a
 * subclass fills from the inflated views. No variable is declared.
 */
package me.dradalin.framework.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DialogCommonShareBinding extends ViewDataBinding {
  public final ImageView ivClose;
  public final ImageView ivWx;
  public final ImageView ivWxCircle;
  public final RecyclerView list;

  protected DialogCommonShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivClose,
      ImageView ivWx,
      ImageView ivWxCircle,
      RecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivClose = ivClose;
    this.ivWx = ivWx;
    this.ivWxCircle = ivWxCircle;
    this.list = list;
  }
}
