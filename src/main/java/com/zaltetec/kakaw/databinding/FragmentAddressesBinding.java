/*
 * Provides typed entry points for fragment_addresses, with no view fields, so callers work from
 * the root. Every inflate and bind overload ends in ViewDataBinding with
 * R.layout.fragment_addresses, and the app's mapper turns the result into a
 * FragmentAddressesBindingImpl. A view whose root tag is not "layout/fragment_addresses_0" makes
 * that mapper throw.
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
 * Binding for R.layout.fragment_addresses. The views are found by id, so there are no view fields.
 */
public abstract class FragmentAddressesBinding extends ViewDataBinding {
  /**
   * Takes no view arguments, so the subclass passes only the component, the root and a field count
   * of zero.
   */
  protected FragmentAddressesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentAddressesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the runtime's default component, which is null unless the app has installed one.
    // With attachToRoot set to true, the tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddressesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAddressesBinding>inflateInternal(inflater, R.layout.fragment_addresses, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAddressesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddressesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root itself.
    return ViewDataBinding.<FragmentAddressesBinding>inflateInternal(inflater, R.layout.fragment_addresses, null, false, component);
  }

  public static FragmentAddressesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAddressesBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning a FragmentAddressesBinding for this layout id.
    return (FragmentAddressesBinding)bind(component, view, R.layout.fragment_addresses);
  }
}
