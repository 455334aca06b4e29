/*
 * Holds typed handles to the products layout's RecyclerView and its cart total TextView. The
 * inflate overloads create the tree from R.layout.fragment_products, and the bind overloads adopt
 * a tree that is already inflated. Each overload without a component argument passes
 * DataBindingUtil's default component to the overload that has one.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltetec.kakaw.R;

/**
 * The class is abstract; FragmentProductsBindingImpl finds both views and passes them in.
 */
public abstract class FragmentProductsBinding extends ViewDataBinding {
  @NonNull
  public final TextView cartTotalTV;

  @NonNull
  public final RecyclerView productsRV;

  /**
   * Parameters follow the fields' alphabetical order, cartTotalTV then productsRV, which is the
   * reverse of their slot order in the subclass.
   */
  protected FragmentProductsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cartTotalTV, RecyclerView productsRV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cartTotalTV = cartTotalTV;
    this.productsRV = productsRV;
  }

  @NonNull
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot false lets a caller, such as a fragment's view creation, return the
    // view without adding it to the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Resolves to the concrete binding for R.layout.fragment_products; the returned instance
    // already holds both views.
    return ViewDataBinding.<FragmentProductsBinding>inflateInternal(inflater, R.layout.fragment_products, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent here, so root layout parameters from the layout are not applied.
    return ViewDataBinding.<FragmentProductsBinding>inflateInternal(inflater, R.layout.fragment_products, null, false, component);
  }

  public static FragmentProductsBinding bind(@NonNull View view) {
    // Wraps an existing view using the default component; the view should be the root of
    // fragment_products.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProductsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding that the base bind returns.
    return (FragmentProductsBinding)bind(component, view, R.layout.fragment_products);
  }
}
