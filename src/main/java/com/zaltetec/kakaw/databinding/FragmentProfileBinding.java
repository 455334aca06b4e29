/*
 * Exposes the twenty-two views of the profile layout as final typed fields. These include the
 * language row and spinner, the profile image with its two edit icons, and the name, phone,
 * address, country and notifications rows, each a RelativeLayout with a label TextView and a value
 * view, plus the save text. inflate creates the tree from R.layout.fragment_profile, and bind
 * adopts an existing one. Both routes end with the concrete subclass passing each view to this
 * constructor.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;
import com.rishabhharit.roundedimageview.RoundedImageView;

/**
 * The class is abstract; FragmentProfileBindingImpl resolves the views and supplies the rebind
 * behavior.
 */
public abstract class FragmentProfileBinding extends ViewDataBinding {
  @NonNull
  public final TextView addressDummyTV;

  @NonNull
  public final RelativeLayout addressLayout;

  @NonNull
  public final TextView countryDummyTV;

  @NonNull
  public final RelativeLayout countryLayout;

  @NonNull
  public final ImageView editImageIV;

  @NonNull
  public final ImageView editProfileIV;

  @NonNull
  public final TextView lang;

  @NonNull
  public final LinearLayout languageSelectionLayout;

  @NonNull
  public final AppCompatSpinner languageSpinner;

  @NonNull
  public final TextView nameDummyTV;

  @NonNull
  public final RelativeLayout nameLayout;

  /**
   * The field name is spelled notifiactionsSwitch and must match the view id
   * R.id.notifiactionsSwitch in the layout. Renaming only one of them breaks the lookup.
   */
  @NonNull
  public final Switch notifiactionsSwitch;

  @NonNull
  public final TextView notificationsDummyTV;

  @NonNull
  public final RelativeLayout notificationsLayout;

  @NonNull
  public final TextView phoneDummyTV;

  @NonNull
  public final RelativeLayout phoneLayout;

  /**
   * RoundedImageView comes from an external library, so the layout needs that dependency at
   * runtime.
   */
  @NonNull
  public final RoundedImageView profileImageIV;

  @NonNull
  public final TextView saveProfileTV;

  @NonNull
  public final TextView userAddressTV;

  @NonNull
  public final TextView userCountryTV;

  /**
   * userNameET is the only EditText among the fields; the phone, address and country values are
   * plain TextViews.
   */
  @NonNull
  public final EditText userNameET;

  @NonNull
  public final TextView userPhoneTV;

  /**
   * The twenty-two view parameters follow the fields' alphabetical order, which differs from the
   * slot order in the subclass. The subclass must keep each cast aligned with its position.
   */
  protected FragmentProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addressDummyTV, RelativeLayout addressLayout, TextView countryDummyTV,
      RelativeLayout countryLayout, ImageView editImageIV, ImageView editProfileIV, TextView lang,
      LinearLayout languageSelectionLayout, AppCompatSpinner languageSpinner, TextView nameDummyTV,
      RelativeLayout nameLayout, Switch notifiactionsSwitch, TextView notificationsDummyTV,
      RelativeLayout notificationsLayout, TextView phoneDummyTV, RelativeLayout phoneLayout,
      RoundedImageView profileImageIV, TextView saveProfileTV, TextView userAddressTV,
      TextView userCountryTV, EditText userNameET, TextView userPhoneTV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressDummyTV = addressDummyTV;
    this.addressLayout = addressLayout;
    this.countryDummyTV = countryDummyTV;
    this.countryLayout = countryLayout;
    this.editImageIV = editImageIV;
    this.editProfileIV = editProfileIV;
    this.lang = lang;
    this.languageSelectionLayout = languageSelectionLayout;
    this.languageSpinner = languageSpinner;
    this.nameDummyTV = nameDummyTV;
    this.nameLayout = nameLayout;
    this.notifiactionsSwitch = notifiactionsSwitch;
    this.notificationsDummyTV = notificationsDummyTV;
    this.notificationsLayout = notificationsLayout;
    this.phoneDummyTV = phoneDummyTV;
    this.phoneLayout = phoneLayout;
    this.profileImageIV = profileImageIV;
    this.saveProfileTV = saveProfileTV;
    this.userAddressTV = userAddressTV;
    this.userCountryTV = userCountryTV;
    this.userNameET = userNameET;
    this.userPhoneTV = userPhoneTV;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which supplies any binding adapters the
    // layout uses.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the tree is added to root; if false, root only provides layout
    // parameters.
    return ViewDataBinding.<FragmentProfileBinding>inflateInternal(inflater, R.layout.fragment_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller decides where the root view
    // goes.
    return ViewDataBinding.<FragmentProfileBinding>inflateInternal(inflater, R.layout.fragment_profile, null, false, component);
  }

  public static FragmentProfileBinding bind(@NonNull View view) {
    // The view should be the root inflated from fragment_profile; the base bind looks up the
    // binding by that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding returned by the base bind.
    return (FragmentProfileBinding)bind(component, view, R.layout.fragment_profile);
  }
}
