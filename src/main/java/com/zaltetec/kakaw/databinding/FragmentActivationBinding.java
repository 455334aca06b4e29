/*
 * Gives a typed handle on the fragment_activation tree. Its four final fields are set once by
 * FragmentActivationBindingImpl through the protected constructor. The static inflate and bind
 * overloads pass R.layout.fragment_activation to ViewDataBinding, so any view they bind must carry
 * that layout's root tag, or the mapper throws.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;
import com.poovam.pinedittextfield.PinField;

/**
 * Binding for R.layout.fragment_activation. Exposes the pin field, the check button, the resend
 * link and the countdown text.
 */
public abstract class FragmentActivationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCheck;

  /**
   * Holds the view with id pinCode. The subclass casts it to PinField, so a layout that gives this
   * id to another view type fails at construction.
   */
  @NonNull
  public final PinField pinCode;

  @NonNull
  public final TextView tvResend;

  @NonNull
  public final TextView tvTimer;

  /**
   * Parameters are in alphabetical order of the fields, not in layout order. Swapping the two
   * TextView arguments would still compile but would send timer and resend text to the wrong
   * views.
   */
  protected FragmentActivationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCheck, PinField pinCode, TextView tvResend, TextView tvTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheck = btnCheck;
    this.pinCode = pinCode;
    this.tvResend = tvResend;
    this.tvTimer = tvTimer;
  }

  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Even when attachToRoot is true, the binding's root is the inflated layout root and not the
    // parent passed in.
    return ViewDataBinding.<FragmentActivationBinding>inflateInternal(inflater, R.layout.fragment_activation, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentActivationBinding>inflateInternal(inflater, R.layout.fragment_activation, null, false, component);
  }

  public static FragmentActivationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentActivationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the mapper accepted the tag "layout/fragment_activation_0"; for any
    // other tag it throws first.
    return (FragmentActivationBinding)bind(component, view, R.layout.fragment_activation);
  }
}
