/*
 * Abstract binding type for activity_push_route. It declares no view fields and only forwards its
 * constructor arguments to ViewDataBinding.
 */
package com.velvenia.heroescamp.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityPushRouteBinding extends ViewDataBinding {
  protected ActivityPushRouteBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
