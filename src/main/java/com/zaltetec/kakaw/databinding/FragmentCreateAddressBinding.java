/*
 * Exposes static factories for the create address layout's binding, either inflating
 * R.layout.fragment_create_address or attaching to a view inflated from it. Overloads without a
 * component use DataBindingUtil's default and forward to the deprecated ones, which call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind.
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
 * Binding for R.layout.fragment_create_address. Shared by the create and edit address screens; the
 * views are found by id.
 */
public abstract class FragmentCreateAddressBinding extends ViewDataBinding {
  /**
   * FragmentCreateAddressBindingImpl calls this with a local field count of 0, as it observes no
   * fields.
   */
  protected FragmentCreateAddressBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root, and the binding returned still
    // belongs to the inflated layout.
    return ViewDataBinding.<FragmentCreateAddressBinding>inflateInternal(inflater, R.layout.fragment_create_address, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateAddressBinding>inflateInternal(inflater, R.layout.fragment_create_address, null, false, component);
  }

  public static FragmentCreateAddressBinding bind(@NonNull View view) {
    // Fetches DataBindingUtil's default component on each call, so the most recently set value is
    // used.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateAddressBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCreateAddressBinding)bind(component, view, R.layout.fragment_create_address);
  }
}
