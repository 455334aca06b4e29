/*
 * Builds or attaches the item_design_product view tree. inflate(inflater, root, attachToRoot) and
 * inflate(inflater) add DataBindingUtil.getDefaultComponent() and forward to deprecated overloads.
 * Those hand R.layout.item_design_product to ViewDataBinding.inflateInternal. The two bind
 * overloads work the same way, casting what the base bind returns for that layout id.
 * ItemDesignProductBindingImpl extends this class.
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
 * Binding for R.layout.item_design_product. Only the root is used, as the card view.
 */
public abstract class ItemDesignProductBinding extends ViewDataBinding {
  /**
   * Only a subclass may construct it; _localFieldCount tells the base class how many observed
   * fields to expect.
   */
  protected ItemDesignProductBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemDesignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component. The caller's root and attachToRoot decide whether the new
    // view is only given layout params or also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDesignProductBinding>inflateInternal(inflater, R.layout.item_design_product, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDesignProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDesignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the inflated root is detached and has no parent-derived layout params.
    return ViewDataBinding.<ItemDesignProductBinding>inflateInternal(inflater, R.layout.item_design_product, null, false, component);
  }

  public static ItemDesignProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDesignProductBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns this type only when view is the root of R.layout.item_design_product.
    return (ItemDesignProductBinding)bind(component, view, R.layout.item_design_product);
  }
}
