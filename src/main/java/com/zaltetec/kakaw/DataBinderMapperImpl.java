/*
 * Resolves the app's layouts to their binding classes for the data-binding runtime, which reaches
 * this class through the androidx DataBinderMapperImpl that adds it as a mapper. getDataBinder
 * takes a layout id and an inflated root, checks the root's tag with hasTag, and constructs the
 * matching binding class, whose constructor maps the views. getLayoutId works in the other
 * direction, from a root tag such as "layout/fragment_home_0" back to the layout id, through a
 * table in InnerLayoutIdLookup that is built on first use. Both directions rely on the same tag
 * form, "layout/" plus the layout name plus "_0", so a new layout needs an entry in both.
 */
package com.zaltetec.kakaw;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.databinding.ActivityMainBindingImpl;
import com.zaltetec.kakaw.databinding.ActivitySplashBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentActivationBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentAddressesBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentBannerProductsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentCartBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentCategoriesBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentCategoryProductsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentCheckoutBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentContactUsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentCreateAddressBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentFavoritesBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentHomeBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentLoginBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentNotificationBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentOrderDetailsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentOrdersBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentPrivacyBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentProductDetailsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentProductsBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentProfileBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentSearchBindingImpl;
import com.zaltetec.kakaw.databinding.FragmentSelectCountryBindingImpl;
import com.zaltetec.kakaw.databinding.ItemCategoryBindingImpl;
import com.zaltetec.kakaw.databinding.ItemDesignAddressBindingImpl;
import com.zaltetec.kakaw.databinding.ItemDesignHomeCategoryBindingImpl;
import com.zaltetec.kakaw.databinding.ItemDesignHomeProductBindingImpl;
import com.zaltetec.kakaw.databinding.ItemDesignOrderBindingImpl;
import com.zaltetec.kakaw.databinding.ItemDesignProductBindingImpl;
import com.zaltetec.kakaw.databinding.ItemNotificationBindingImpl;
import com.zaltetec.kakaw.databinding.ItemPaymentBindingImpl;
import com.zaltetec.kakaw.databinding.ItemSubcategoryBindingImpl;

import java.util.HashMap;

/**
 * Written by hand in place of the mapper the data-binding compiler generates: it maps each layout
 * inflated through a binding to its binding class. The layout ids are compared with if, not
 * switch, because R's ids need not be compile-time constants here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Tests the 32 layouts one after another. The && short-circuits, so hasTag runs only for the
   * branch whose id matches. Its result is never false, because it throws on a mismatch. For
   * example, layoutId R.layout.fragment_cart with root tag "layout/fragment_cart_0" fails the five
   * earlier id tests, passes hasTag and returns a new FragmentCartBindingImpl. The same id with
   * tag "layout/fragment_home_0" throws IllegalArgumentException and does not fall through to the
   * later tests.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Each branch pairs an R.layout id with a name string. That string must match the layout
    // file's name, because hasTag builds the expected tag from the string and not from the id.
    if (layoutId == R.layout.activity_main && hasTag(view, "activity_main")) {
      return new ActivityMainBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_splash && hasTag(view, "activity_splash")) {
      return new ActivitySplashBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_activation && hasTag(view, "fragment_activation")) {
      return new FragmentActivationBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_addresses && hasTag(view, "fragment_addresses")) {
      return new FragmentAddressesBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_banner_products && hasTag(view, "fragment_banner_products")) {
      return new FragmentBannerProductsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_cart && hasTag(view, "fragment_cart")) {
      return new FragmentCartBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_categories && hasTag(view, "fragment_categories")) {
      return new FragmentCategoriesBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_category_products && hasTag(view, "fragment_category_products")) {
      return new FragmentCategoryProductsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_checkout && hasTag(view, "fragment_checkout")) {
      return new FragmentCheckoutBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_contact_us && hasTag(view, "fragment_contact_us")) {
      return new FragmentContactUsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_create_address && hasTag(view, "fragment_create_address")) {
      return new FragmentCreateAddressBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_favorites && hasTag(view, "fragment_favorites")) {
      return new FragmentFavoritesBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_home && hasTag(view, "fragment_home")) {
      return new FragmentHomeBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_login && hasTag(view, "fragment_login")) {
      return new FragmentLoginBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_notification && hasTag(view, "fragment_notification")) {
      return new FragmentNotificationBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_order_details && hasTag(view, "fragment_order_details")) {
      return new FragmentOrderDetailsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_orders && hasTag(view, "fragment_orders")) {
      return new FragmentOrdersBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_privacy && hasTag(view, "fragment_privacy")) {
      return new FragmentPrivacyBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_product_details && hasTag(view, "fragment_product_details")) {
      return new FragmentProductDetailsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_products && hasTag(view, "fragment_products")) {
      return new FragmentProductsBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_profile && hasTag(view, "fragment_profile")) {
      return new FragmentProfileBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_search && hasTag(view, "fragment_search")) {
      return new FragmentSearchBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_select_country && hasTag(view, "fragment_select_country")) {
      return new FragmentSelectCountryBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_category && hasTag(view, "item_category")) {
      return new ItemCategoryBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_design_address && hasTag(view, "item_design_address")) {
      return new ItemDesignAddressBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_design_home_category && hasTag(view, "item_design_home_category")) {
      return new ItemDesignHomeCategoryBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_design_home_product && hasTag(view, "item_design_home_product")) {
      return new ItemDesignHomeProductBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_design_order && hasTag(view, "item_design_order")) {
      return new ItemDesignOrderBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_design_product && hasTag(view, "item_design_product")) {
      return new ItemDesignProductBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_notification && hasTag(view, "item_notification")) {
      return new ItemNotificationBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_payment && hasTag(view, "item_payment")) {
      return new ItemPaymentBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_subcategory && hasTag(view, "item_subcategory")) {
      return new ItemSubcategoryBindingImpl(component, view);
    }
    // Reached only when layoutId equals none of the 32 ids, and in that case the view's tag is
    // never inspected.
    return null;
  }

  /**
   * Checks the root's tag as the generated mapper does: a layout without the tag
   * "layout/<name>_0" on its root cannot be bound. Returns true or throws.
   */
  private static boolean hasTag(View view, String layoutName) {
    // The tag is read as an Object and compared with equals, so a tag that is not a String never
    // matches and ends in the IllegalArgumentException below.
    final Object tag = view.getTag();
    // A root with no tag fails here with a RuntimeException before any comparison is made.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Worked example: layoutName "item_payment" gives the expected tag "layout/item_payment_0",
    // the same string used as a key in InnerLayoutIdLookup.
    if (("layout/" + layoutName + "_0").equals(tag)) {
      return true;
    }
    // The message includes the tag that was received, which names the layout the root really came
    // from when that is another tagged layout.
    throw new IllegalArgumentException("The tag for " + layoutName + " is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout has a <merge> root.
    return null;
  }

  /**
   * Maps a root tag back to its layout id. 0 means no match, both for a null tag and for a tag
   * missing from the table, such as "layout/item_payment_1".
   */
  @Override
  public int getLayoutId(String tag) {
    // Returns before reading InnerLayoutIdLookup.sKeys, so a null tag never causes the table to be
    // built.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check, because unboxing a missing entry would
    // throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No layout declares variables, so there are no BR ids.
    return null;
  }

  /**
   * Holder class: the JVM runs its static block on the first read of sKeys and runs it only once,
   * even when several threads arrive together, so the table is built on the first getLayoutId call
   * with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are root tags and values are R.layout ids. The map is only read after the static block
     * fills it, and a repeated key would keep the id from the later put.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(32);

    static {
      // One key per branch of getDataBinder, in the same order, each in the "layout/<name>_0" form
      // that hasTag builds.
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/fragment_activation_0", R.layout.fragment_activation);
      sKeys.put("layout/fragment_addresses_0", R.layout.fragment_addresses);
      sKeys.put("layout/fragment_banner_products_0", R.layout.fragment_banner_products);
      sKeys.put("layout/fragment_cart_0", R.layout.fragment_cart);
      sKeys.put("layout/fragment_categories_0", R.layout.fragment_categories);
      sKeys.put("layout/fragment_category_products_0", R.layout.fragment_category_products);
      sKeys.put("layout/fragment_checkout_0", R.layout.fragment_checkout);
      sKeys.put("layout/fragment_contact_us_0", R.layout.fragment_contact_us);
      sKeys.put("layout/fragment_create_address_0", R.layout.fragment_create_address);
      sKeys.put("layout/fragment_favorites_0", R.layout.fragment_favorites);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_notification_0", R.layout.fragment_notification);
      sKeys.put("layout/fragment_order_details_0", R.layout.fragment_order_details);
      sKeys.put("layout/fragment_orders_0", R.layout.fragment_orders);
      sKeys.put("layout/fragment_privacy_0", R.layout.fragment_privacy);
      sKeys.put("layout/fragment_product_details_0", R.layout.fragment_product_details);
      sKeys.put("layout/fragment_products_0", R.layout.fragment_products);
      sKeys.put("layout/fragment_profile_0", R.layout.fragment_profile);
      sKeys.put("layout/fragment_search_0", R.layout.fragment_search);
      sKeys.put("layout/fragment_select_country_0", R.layout.fragment_select_country);
      sKeys.put("layout/item_category_0", R.layout.item_category);
      sKeys.put("layout/item_design_address_0", R.layout.item_design_address);
      sKeys.put("layout/item_design_home_category_0", R.layout.item_design_home_category);
      sKeys.put("layout/item_design_home_product_0", R.layout.item_design_home_product);
      sKeys.put("layout/item_design_order_0", R.layout.item_design_order);
      sKeys.put("layout/item_design_product_0", R.layout.item_design_product);
      sKeys.put("layout/item_notification_0", R.layout.item_notification);
      sKeys.put("layout/item_payment_0", R.layout.item_payment);
      sKeys.put("layout/item_subcategory_0", R.layout.item_subcategory);
    }
  }
}
