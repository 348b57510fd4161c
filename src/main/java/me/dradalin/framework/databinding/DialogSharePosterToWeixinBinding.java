/*
 * Gives typed access to the close button, the friend and timeline text buttons and the PosterView
 * of a poster sharing dialog. A subclass supplies these from the inflated layout. No variable is
 * declared.
 */
package me.dradalin.framework.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import ezy.ui.widget.poster.PosterView;

public abstract class DialogSharePosterToWeixinBinding extends ViewDataBinding {
  public final ImageView btnClose;
  public final TextView btnFriend;
  public final TextView btnTimeline;
  public final PosterView poster;

  protected DialogSharePosterToWeixinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose,
      TextView btnFriend,
      TextView btnTimeline,
      PosterView poster) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnFriend = btnFriend;
    this.btnTimeline = btnTimeline;
    this.poster = poster;
  }
}
