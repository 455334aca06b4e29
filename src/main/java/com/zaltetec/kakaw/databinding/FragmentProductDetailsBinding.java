/*
 * Gives typed handles to the fifteen views of the product details layout: the image slider and its
 * card, the name and two price labels, the share icon, the cart and shopping buttons, and the
 * quantity controls. Callers get an instance from inflate, which builds the tree from
 * R.layout.fragment_product_details, or from bind, which wraps an existing tree. Both paths end in
 * the concrete subclass, which passes each view to the constructor here. The fields are final, so
 * the handles cannot be swapped after construction.
 */
package com.zaltetec.kakaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;
import com.smarteist.autoimageslider.SliderView;

/**
 * The class is abstract; FragmentProductDetailsBindingImpl supplies the view lookup and the rebind
 * logic.
 */
public abstract class FragmentProductDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView addToCart;

  @NonNull
  public final ImageView btnDecrease;

  @NonNull
  public final ImageView btnIncrease;

  @NonNull
  public final ImageView btnRemove;

  @NonNull
  public final TextView continueShoppingBtn;

  @NonNull
  public final TextView goToCartBtn;

  @NonNull
  public final CardView productImageLayout;

  /**
   * This is a SliderView from the autoimageslider library, so the layout depends on that library
   * being on the classpath.
   */
  @NonNull
  public final SliderView productImagesIS;

  @NonNull
  public final TextView productNameTV;

  @NonNull
  public final TextView productOldPriceTV;

  @NonNull
  public final TextView productPriceTV;

  @NonNull
  public final LinearLayout quantityLayout;

  @NonNull
  public final ImageView shareProductIV;

  @NonNull
  public final LinearLayout shoppingBtnsLayout;

  @NonNull
  public final TextView txtQuantity;

  /**
   * Parameters follow the fields' alphabetical order, not the order of the views in the layout.
   * The subclass must pass each view in this position, because two views of the same type in
   * swapped positions would still compile.
   */
  protected FragmentProductDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView addToCart, ImageView btnDecrease, ImageView btnIncrease,
      ImageView btnRemove, TextView continueShoppingBtn, TextView goToCartBtn,
      CardView productImageLayout, SliderView productImagesIS, TextView productNameTV,
      TextView productOldPriceTV, TextView productPriceTV, LinearLayout quantityLayout,
      ImageView shareProductIV, LinearLayout shoppingBtnsLayout, TextView txtQuantity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addToCart = addToCart;
    this.btnDecrease = btnDecrease;
    this.btnIncrease = btnIncrease;
    this.btnRemove = btnRemove;
    this.continueShoppingBtn = continueShoppingBtn;
    this.goToCartBtn = goToCartBtn;
    this.productImageLayout = productImageLayout;
    this.productImagesIS = productImagesIS;
    this.productNameTV = productNameTV;
    this.productOldPriceTV = productOldPriceTV;
    this.productPriceTV = productPriceTV;
    this.quantityLayout = quantityLayout;
    this.shareProductIV = shareProductIV;
    this.shoppingBtnsLayout = shoppingBtnsLayout;
    this.txtQuantity = txtQuantity;
  }

  @NonNull
  public static FragmentProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, so any binding adapters the layout needs must be
    // reachable through that default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is false and root is not null, root only supplies layout parameters, and the
    // caller must add the returned root view itself.
    return ViewDataBinding.<FragmentProductDetailsBinding>inflateInternal(inflater, R.layout.fragment_product_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProductDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so layout parameters set in the layout's root element are not
    // applied until the view is added somewhere.
    return ViewDataBinding.<FragmentProductDetailsBinding>inflateInternal(inflater, R.layout.fragment_product_details, null, false, component);
  }

  public static FragmentProductDetailsBinding bind(@NonNull View view) {
    // The view should be the root inflated from fragment_product_details; the base bind is keyed
    // by that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProductDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding.
    return (FragmentProductDetailsBinding)bind(component, view, R.layout.fragment_product_details);
  }
}
