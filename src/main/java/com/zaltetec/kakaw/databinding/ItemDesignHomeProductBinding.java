/*
 * Builds or attaches the item_design_home_product view tree. Two inflate overloads fill in
 * DataBindingUtil.getDefaultComponent() and forward to deprecated overloads. These call
 * ViewDataBinding.inflateInternal with R.layout.item_design_home_product, either with the caller's
 * parent or with none. bind(view) goes through bind(view, component), which casts what the base
 * bind returns for that layout id. ItemDesignHomeProductBindingImpl extends this class.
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
 * Binding for R.layout.item_design_home_product. Only the root is used, as the card view.
 */
public abstract class ItemDesignHomeProductBinding extends ViewDataBinding {
  /**
   * Restricted to subclasses; _bindingComponent, _root and _localFieldCount pass unchanged to
   * ViewDataBinding.
   */
  protected ItemDesignHomeProductBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemDesignHomeProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the caller's root and attachToRoot with the default component. If attachToRoot is
    // true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignHomeProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDesignHomeProductBinding>inflateInternal(inflater, R.layout.item_design_home_product, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDesignHomeProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignHomeProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false produce a detached root view without parent-derived layout params.
    return ViewDataBinding.<ItemDesignHomeProductBinding>inflateInternal(inflater, R.layout.item_design_home_product, null, false, component);
  }

  public static ItemDesignHomeProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDesignHomeProductBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base bind result for R.layout.item_design_home_product; the given view must be
    // that layout's root.
    return (ItemDesignHomeProductBinding)bind(component, view, R.layout.item_design_home_product);
  }
}
