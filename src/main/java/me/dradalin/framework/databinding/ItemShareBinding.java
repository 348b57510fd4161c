/*
 * A base binding for a share item layout that has no named views and no variables; it only
 * forwards the root.
 */
package me.dradalin.framework.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

public abstract class ItemShareBinding extends ViewDataBinding {
  protected ItemShareBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
