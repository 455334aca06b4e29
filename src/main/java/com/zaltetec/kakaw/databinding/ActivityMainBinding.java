/*
 * Gives typed access to the activity_main view tree for code that inflates or binds it. Every
 * inflate and bind overload ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_main, and the app's mapper then constructs ActivityMainBindingImpl, which
 * fills the seven final view fields through one constructor call.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaltetec.kakaw.R;

/**
 * Binding for R.layout.activity_main: the drawer root, the title bar (menuIV, pageTitleTV), the
 * fragment container frame_container, and the drawer's header (userImage, userNameTV) and list
 * (navigationLV).
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView menuIV;

  @NonNull
  public final ListView navigationLV;

  @NonNull
  public final TextView pageTitleTV;

  @NonNull
  public final ImageView userImage;

  @NonNull
  public final TextView userNameTV;

  /**
   * Protected, so only a subclass can construct it. Each view argument is stored once into a final
   * field, so the fields never change after binding and must be non-null, as the annotations
   * state.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, FrameLayout frameContainer, ImageView menuIV,
      ListView navigationLV, TextView pageTitleTV, ImageView userImage, TextView userNameTV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.frameContainer = frameContainer;
    this.menuIV = menuIV;
    this.navigationLV = navigationLV;
    this.pageTitleTV = pageTitleTV;
    this.userImage = userImage;
    this.userNameTV = userNameTV;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the runtime's default component, which is null unless the app installs one. With
    // attachToRoot set to true, the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no layout params from a container are applied and the caller
    // must attach the root itself.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning an ActivityMainBinding for this id. If the view's
    // root tag is not "layout/activity_main_0", the mapper throws before the cast is reached.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
