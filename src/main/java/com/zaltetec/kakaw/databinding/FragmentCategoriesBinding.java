/*
 * Exposes the categories layout's binding, whose one view field is the RecyclerView with id
 * rcDataCategories. The constructor receives that view from FragmentCategoriesBindingImpl, which
 * picks it out of the mapped tree, and stores it in a final field. The static inflate and bind
 * overloads pick up DataBindingUtil's default component when none is given and pass
 * R.layout.fragment_categories to ViewDataBinding.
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
 * Binding for R.layout.fragment_categories. Exposes the category grid.
 */
public abstract class FragmentCategoriesBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rcDataCategories;

  protected FragmentCategoriesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rcDataCategories) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rcDataCategories = rcDataCategories;
  }

  @NonNull
  public static FragmentCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCategoriesBinding>inflateInternal(inflater, R.layout.fragment_categories, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCategoriesBinding>inflateInternal(inflater, R.layout.fragment_categories, null, false, component);
  }

  public static FragmentCategoriesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCategoriesBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build for view; a view from another
    // layout would not produce this type.
    return (FragmentCategoriesBinding)bind(component, view, R.layout.fragment_categories);
  }
}
