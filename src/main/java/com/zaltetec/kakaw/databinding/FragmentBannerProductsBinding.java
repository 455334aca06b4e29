/*
 * Offers typed ways to obtain the banner products layout's binding, either by inflating
 * fragment_banner_products or by attaching to a view already inflated from it. Each overload
 * without a component fetches DataBindingUtil's default component and forwards to its deprecated
 * twin, which passes the layout id to ViewDataBinding's inflateInternal or bind.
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
 * Binding for R.layout.fragment_banner_products. The views are found by id, so there are no view
 * fields.
 */
public abstract class FragmentBannerProductsBinding extends ViewDataBinding {
  /**
   * The local field count goes straight to ViewDataBinding; FragmentBannerProductsBindingImpl
   * passes 0 here.
   */
  protected FragmentBannerProductsBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentBannerProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBannerProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentBannerProductsBinding>inflateInternal(inflater, R.layout.fragment_banner_products, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBannerProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBannerProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBannerProductsBinding>inflateInternal(inflater, R.layout.fragment_banner_products, null, false, component);
  }

  public static FragmentBannerProductsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBannerProductsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view was inflated from fragment_banner_products, because the layout
    // id picks the binding class that comes back.
    return (FragmentBannerProductsBinding)bind(component, view, R.layout.fragment_banner_products);
  }
}
