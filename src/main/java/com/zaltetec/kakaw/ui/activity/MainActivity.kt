/*
 * Hosts every signed-in (and guest) screen in frame_container under a title bar whose pageTitleTV
 * the screens write through Constant.setPageTitle. A drawer holds the user's picture and name and
 * a list of the screens; guests see only the entries that work without an account and a sign-in
 * entry. It starts on HomeFragment and opens, on top of it, the target that AuthActivity handed on
 * from a push notification.
 */
package com.zaltetec.kakaw.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.NavigationListAdapter
import com.zaltetec.kakaw.databinding.ActivityMainBinding
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.fragment.address.AddressesFragment
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoriesFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.FavouritesFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProfileFragment
import com.zaltetec.kakaw.ui.fragment.main.SearchFragment
import com.zaltetec.kakaw.ui.fragment.orders.CompletedOrdersFragment
import com.zaltetec.kakaw.ui.fragment.orders.CurrentOrdersFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.fragment.settings.ContactUsFragment
import com.zaltetec.kakaw.ui.fragment.settings.NotificationsFragment
import com.zaltetec.kakaw.ui.fragment.settings.PrivacyFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.SettingsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext

class MainActivity : AppCompatActivity() {

    lateinit var mBinding: ActivityMainBinding

    /**
     * HomeFragment shows the pop-up banner only while this is true and then clears it, so the
     * pop-up appears once per activity. An activity recreated (after a rotation, say) starts with
     * it false: a pop-up still open then comes back by itself.
     */
    var showBanner = true

    /**
     * Kept under its own key: the fragments that share the activity's HomeViewModel observe its
     * LiveData too, and must not receive this activity's profile, logout or product results.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get("MainActivity", HomeViewModel::class.java)
    }

    /**
     * Shared with NotificationsFragment and PrivacyFragment, which also take it from the activity.
     */
    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProvider(this).get(SettingsViewModel::class.java)
    }

    private val navigationItems = ArrayList<NavigationItem>()

    /**
     * The title string of each drawer entry, in list order; a tap is dispatched on it.
     */
    private val navigationTitles = ArrayList<Int>()
    private lateinit var navigationAdapter: NavigationListAdapter

    /**
     * Shown beside the notifications entry when above 0.
     */
    private var unreadNotifications = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBanner = savedInstanceState == null
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        mBinding.executePendingBindings()
        setContentView(mBinding.root)

        navigationAdapter = NavigationListAdapter(this, navigationItems)
        mBinding.navigationLV.adapter = navigationAdapter
        mBinding.navigationLV.setOnItemClickListener { _, _, position, _ ->
            mBinding.drawerLayout.closeDrawer(GravityCompat.START)
            onNavigationItemClicked(navigationTitles[position])
        }
        mBinding.menuIV.setOnClickListener {
            mBinding.drawerLayout.openDrawer(GravityCompat.START)
        }

        setupObservers()
        fixMenuItems()
        loadUserProfile()
        loadNotifications()

        // After recreate() (a language change) the fragment manager restores the current screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, HomeFragment())
                .commit()
            openNotificationTarget()
        }
    }

    /**
     * A language change recreates the activity. The view models read the language once, when they
     * are built, so they are dropped with the old activity and the screens build them anew.
     */
    override fun recreate() {
        viewModelStore.clear()
        super.recreate()
    }

    private fun setupObservers() {
        homeViewModel.dataProfile.observe(this) { general ->
            val profile = general?.data
            if (general != null && general.status && general.code == 200 && profile != null) {
                mBinding.userNameTV.text = profile.first_name
                Glide.with(this).load(profile.avatar).placeholder(R.drawable.app_logo)
                    .into(mBinding.userImage)
            }
        }

        // The unread count is the number of notifications with read == 0.
        settingsViewModel.dataNotifications.observe(this) { general ->
            val notifications = general?.data
            if (general != null && general.status && general.code == 200 && notifications != null) {
                unreadNotifications = notifications.data.count { it.read == 0 }
                fixMenuItems()
            }
        }

        // Whatever the server answers, the session ends here as in HomeFragment.clearAndLogout.
        homeViewModel.dataLogout.observe(this) {
            clearAndLogout()
        }
    }

    /**
     * Rebuilds the drawer list for who is signed in: guests get no orders, notifications,
     * favourites, addresses or logout, and a sign-in entry instead.
     */
    fun fixMenuItems() {
        val signedIn = !Constant.getSharedPreferences(this).getString("token", "").isNullOrEmpty()

        navigationItems.clear()
        navigationTitles.clear()
        addNavigationItem(R.string.nav_home, R.drawable.nav_ic_home)
        addNavigationItem(R.string.categories, R.drawable.nav_ic_categories)
        if (signedIn) {
            addNavigationItem(R.string.favourites, R.drawable.nav_ic_favourites)
        }
        addNavigationItem(R.string.cart, R.drawable.nav_ic_cart)
        if (signedIn) {
            addNavigationItem(R.string.trackOrder, R.drawable.nav_ic_orders)
            addNavigationItem(R.string.myOrders, R.drawable.nav_ic_orders)
            addNavigationItem(
                R.string.notifications,
                R.drawable.nav_ic_notifications,
                if (unreadNotifications > 0) unreadNotifications.toString() else ""
            )
            addNavigationItem(R.string.addresses, R.drawable.nav_ic_addresses)
        }
        // Guests too: the profile screen keeps its language and notification rows for them.
        addNavigationItem(R.string.nav_profile, R.drawable.nav_ic_profile)
        addNavigationItem(R.string.contact, R.drawable.nav_ic_contact)
        addNavigationItem(R.string.about, R.drawable.nav_ic_info)
        addNavigationItem(R.string.privacyPolicy, R.drawable.nav_ic_info)
        addNavigationItem(R.string.termsOfUse, R.drawable.nav_ic_info)
        if (signedIn) {
            addNavigationItem(R.string.nav_logout, R.drawable.nav_ic_logout)
        } else {
            addNavigationItem(R.string.signIn, R.drawable.nav_ic_sign_in)
        }
        navigationAdapter.notifyDataSetChanged()
    }

    private fun addNavigationItem(title: Int, icon: Int, addition: String = "") {
        navigationItems.add(NavigationItem(getString(title), addition, icon))
        navigationTitles.add(title)
    }

    private fun onNavigationItemClicked(title: Int) {
        when (title) {
            R.string.nav_home -> openFragment(HomeFragment())
            R.string.categories -> openFragment(CategoriesFragment())
            R.string.favourites -> openFragment(FavouritesFragment())
            R.string.cart -> openFragment(CartFragment())
            R.string.trackOrder -> openFragment(CurrentOrdersFragment())
            R.string.myOrders -> openFragment(CompletedOrdersFragment())
            R.string.notifications -> openFragment(NotificationsFragment())
            R.string.nav_profile -> openFragment(ProfileFragment())
            R.string.addresses -> openFragment(AddressesFragment())
            R.string.contact -> openFragment(ContactUsFragment())
            R.string.about -> openFragment(PrivacyFragment(), "argumentType", "about")
            R.string.privacyPolicy -> openFragment(PrivacyFragment(), "argumentType", "privacy")
            R.string.termsOfUse -> openFragment(PrivacyFragment(), "argumentType", "terms")
            R.string.nav_logout -> homeViewModel.logout()
            R.string.signIn -> {
                startActivity(Intent(this, AuthActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Places fragment in frame_container with a back stack entry, with one String argument when
     * key is given.
     */
    private fun openFragment(fragment: Fragment, key: String? = null, value: String? = null) {
        if (key != null) {
            val bundle = Bundle()
            bundle.putString(key, value)
            fragment.arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Refreshes the unread count shown beside the notifications entry. The result also reaches
     * NotificationsFragment, which observes the same SettingsViewModel.
     */
    fun loadNotifications() {
        if (!Constant.getSharedPreferences(this).getString("token", "").isNullOrEmpty()) {
            settingsViewModel.getNotifications()
        }
    }

    /**
     * Reloads the profile into the drawer's header (name and picture).
     */
    fun loadUserProfile() {
        if (!Constant.getSharedPreferences(this).getString("token", "").isNullOrEmpty()) {
            homeViewModel.getProfile()
        }
    }

    private fun clearAndLogout() {
        Constant.getSharedEditor(this).putString("token", "").apply()
        Constant.getSharedEditor(this).putBoolean("accountACTIVATED", false).apply()
        startActivity(Intent(this, AuthActivity::class.java))
        finish()
    }

    /**
     * The extras AuthActivity passes on from a push notification, checked in the order
     * NotificationsFragment uses for a notification: order, product, product ids, product list,
     * category, URL. The first one present is opened over HomeFragment.
     */
    private fun openNotificationTarget() {
        val orderID = intent.getStringExtra("orderID")
        val productID = intent.getStringExtra("productID")
        val multiProduct = intent.getStringExtra("multi_product")
        val multiProductID = intent.getStringExtra("multi_product_id")
        val catID = intent.getStringExtra("catID")
        val url = intent.getStringExtra("url")

        if (!orderID.isNullOrEmpty()) {
            openFragment(OrderDetailsFragment(), "orderID", orderID)
        } else if (!productID.isNullOrEmpty()) {
            openFragment(ProductDetailsFragment(), "productID", productID)
        } else if (!multiProduct.isNullOrEmpty()) {
            filterProducts(multiProduct)
        } else if (!multiProductID.isNullOrEmpty()) {
            // A push carries the product list as JSON text; anything else is taken as product ids.
            try {
                val products: ArrayList<Product> =
                    Gson().fromJson(multiProductID, object : TypeToken<ArrayList<Product>>() {}.type)
                openBannerProducts(products)
            } catch (e: JsonSyntaxException) {
                filterProducts(multiProductID)
            }
        } else if (!catID.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString("categoryID", catID)
            bundle.putString("categoryName", "")
            val fragment = CategoryProductsFragment()
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_container, fragment)
                .commit()
        } else if (!url.isNullOrEmpty()) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Fetches the products named by the ids string and opens them in the banner products screen;
     * only this request's answer is handled.
     */
    private fun filterProducts(ids: String) {
        homeViewModel.getNotificationProducts(ids)
        homeViewModel.dataNotificationProducts.observeNext(this) { general ->
            val products = general?.data
            if (general != null && general.status && general.code == 200 && products != null) {
                openBannerProducts(products)
            }
        }
    }

    private fun openBannerProducts(products: ArrayList<Product>) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("products", products)
        val fragment = BannerProductsFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Closes the open drawer first. A search screen, opened without a back stack entry, goes back
     * through its own backHandling; otherwise the back stack is popped, or with nothing to pop the
     * activity handles back as usual.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
        if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            mBinding.drawerLayout.closeDrawer(GravityCompat.START)
        } else if (fragment is SearchFragment) {
            fragment.backHandling()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
