/*
 * A base binding for a log item layout that has no named views and no variables; it only forwards
 * the root to ViewDataBinding.
 */
package me.dradalin.framework.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

public abstract class ItemLogBinding extends ViewDataBinding {
  protected ItemLogBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
