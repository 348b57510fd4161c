/*
 * Abstract binding for activity_xb_consult. It exposes the icon_consult image view and the toolbar
 * as final fields that are set once by the constructor, which the generated implementation calls
 * with views from its mapped array.
 */
package com.velvenia.heroescamp.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityXbConsultBinding extends ViewDataBinding {
  public final ImageView iconConsult;
  public final Toolbar toolbar;

  protected ActivityXbConsultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconConsult,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconConsult = iconConsult;
    this.toolbar = toolbar;
  }
}
