/*
 * Builds or attaches the item_design_order view tree by layout id. Public inflate overloads
 * without a component supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads. Those pass R.layout.item_design_order to ViewDataBinding.inflateInternal. bind(view)
 * and bind(view, component) follow the same delegation and cast the base bind result.
 * ItemDesignOrderBindingImpl subclasses this type.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;

/**
 * Binding for R.layout.item_design_order. Only the root is used, as the row view.
 */
public abstract class ItemDesignOrderBinding extends ViewDataBinding {
  /**
   * Callable only from subclasses; all three arguments go unchanged to ViewDataBinding.
   */
  protected ItemDesignOrderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemDesignOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout params. With true, the inflated view is
    // also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDesignOrderBinding>inflateInternal(inflater, R.layout.item_design_order, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDesignOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false: the root view is created unattached and without parent layout params.
    return ViewDataBinding.<ItemDesignOrderBinding>inflateInternal(inflater, R.layout.item_design_order, null, false, component);
  }

  public static ItemDesignOrderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDesignOrderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast needs view to be the root of R.layout.item_design_order.
    return (ItemDesignOrderBinding)bind(component, view, R.layout.item_design_order);
  }
}
