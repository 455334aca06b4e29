/*
 * Supplies the category products layout's binding, which carries two RecyclerView fields,
 * rvCategories and rvSubCategories. The constructor fills both once, from views that
 * FragmentCategoryProductsBindingImpl finds in the tree. The inflate and bind overloads without a
 * component use DataBindingUtil's default and forward to their deprecated counterparts, which pass
 * R.layout.fragment_category_products to ViewDataBinding.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltetec.kakaw.R;

/**
 * Binding for R.layout.fragment_category_products. Exposes the category and subcategory rows.
 */
public abstract class FragmentCategoryProductsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvSubCategories;

  /**
   * The two RecyclerView arguments are positional. FragmentCategoryProductsBindingImpl passes
   * bindings[1] then bindings[2], matching the slots it registers for rvCategories and
   * rvSubCategories, so swapping them would cross the fields.
   */
  protected FragmentCategoryProductsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView rvCategories, RecyclerView rvSubCategories) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvCategories = rvCategories;
    this.rvSubCategories = rvSubCategories;
  }

  @NonNull
  public static FragmentCategoryProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCategoryProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the tree is added to root, and the returned binding still wraps
    // the inflated layout rather than root.
    return ViewDataBinding.<FragmentCategoryProductsBinding>inflateInternal(inflater, R.layout.fragment_category_products, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCategoryProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCategoryProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCategoryProductsBinding>inflateInternal(inflater, R.layout.fragment_category_products, null, false, component);
  }

  public static FragmentCategoryProductsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCategoryProductsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCategoryProductsBinding)bind(component, view, R.layout.fragment_category_products);
  }
}
