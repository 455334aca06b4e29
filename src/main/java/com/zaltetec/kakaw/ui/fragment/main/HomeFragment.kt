/*
 * Runs the home screen: it loads the home feed (categories, three product rails, banners and a
 * pop-up banner), the user's profile and addresses, offers search with live suggestions, and keeps
 * a cart bar in step with a cart stored on the device. onViewCreated reads the cart, token,
 * currency and countryID from shared preferences and then starts each load. Each load asks a view
 * model for data and observes its live data with the view's lifecycle, so results arrive later and
 * then update the views. Taps on products, categories and banners replace R.id.frame_container in
 * the host activity. Cart changes from the product rails go through onChangeQuantity and then
 * setCartTotal, which recalculates the total, redraws the bar and saves the cart. A response code
 * of -6 from any of these calls leads to clearAndLogout.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.CategoriesAdapter
import com.zaltetec.kakaw.adapter.ImageSliderAdapter
import com.zaltetec.kakaw.adapter.ProductAdapter
import com.zaltetec.kakaw.adapter.QuickSearchAdapter
import com.zaltetec.kakaw.databinding.FragmentHomeBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.category.Category
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.model.profile.AddressResponse
import com.zaltetec.kakaw.model.profile.Profile
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.address.AddressesFragment
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoriesFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.dialog.BannerDialogFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import com.smarteist.autoimageslider.SliderView
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : Fragment(), CategoriesAdapter.OnCategorySelected, ProductAdapter.OnClickListener, ImageSliderAdapter.BannerClicked {

    // Set in onCreateView and used there only to inflate and return the root; the views themselves
    // are reached through the synthetic fragment_home properties.
    private lateinit var mBinding: FragmentHomeBinding
    // Each view model is scoped to this fragment through ViewModelProvider(this) and created on
    // first use, so it outlives a recreated view but not the fragment.
    private val viewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    private val favViewModel: FavouritesViewModel by lazy {
        ViewModelProvider(this).get(FavouritesViewModel::class.java)
    }

    private val addressViewModel: AddressViewModel by lazy {
        ViewModelProvider(this).get(AddressViewModel::class.java)
    }

    private val searchViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    // Loaded in onViewCreated; setCartTotal and onChangeQuantity read it, so neither may run
    // before that point.
    private lateinit var cartItem: CartItem

    // Created once per fragment instance with empty lists and this fragment as listener; the load
    // methods clear and refill each adapter's data list in place rather than making new adapters.
    private val categoriesAdapter = CategoriesAdapter(ArrayList(), 6, this)
    private val newProductsAdapter = ProductAdapter(ArrayList(), 0, this)
    private val mostOrderedProductsAdapter = ProductAdapter(ArrayList(), 0, this)
    private val offersProductsAdapter = ProductAdapter(ArrayList(), 0, this)

    private lateinit var searchObserver: Observer<FullGeneral<PaginationResponse<List<Product>>>>
    // Shared by the quick-search adapter and the suggestion click handler; a clicked position is
    // used as an index into this list.
    private val productList = ArrayList<Product>()

    // Minimum order shown on the cart bar while the cart is empty; stays 1.0 until an address with
    // a region sets it.
    private var minOrder = 1.0
    // An empty or null token means the user is signed out; every check goes through isNullOrEmpty.
    private var token: String? = ""
    // Defaults that onViewCreated replaces with the stored preferences; screenWidth is replaced by
    // getScreenWidth and later passed to BannerDialogFragment.
    private var currency = "دك"
    private var countryID = 3
    private var screenWidth = 800

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching; container views are removed before the fragment manager adds
        // this root.
        mBinding = FragmentHomeBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        container?.removeAllViews()

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cart and the preferences must be read before setCartTotal, which uses cartItem,
        // token, countryID and currency; at this point minOrder is still its default because
        // addresses have not loaded.
        cartItem = Constant.loadCart(requireContext())
        token = Constant.getSharedPreferences(requireContext()).getString("token", "")
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!
        countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        setCartTotal()

        // These calls only start requests; their observers run once the view lifecycle is started,
        // after this method returns, so screenWidth is already set when the home observer reads
        // it.
        loadHomeData()
        loadUserProfile()

        getScreenWidth()

        // Signed-out users see the app name as the title; signed-in users get a title built from
        // their default address.
        if (token.isNullOrEmpty()) {
            Constant.setPageTitle(requireActivity(), getString(R.string.app_name))
        } else {
            loadUserAddresses()
        }
        // Listeners are attached last; they need the inflated views but none of the loaded data.
        setupLayout()

    }

    private fun getScreenWidth() {
        val displayMetrics = DisplayMetrics()
        // Width in pixels of the default display.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
    }

    private fun setupLayout() {

        // A cart above zero opens CartFragment with a back-stack entry; an empty cart while signed
        // out sends the user to AuthActivity and closes the host activity; an empty cart while
        // signed in does nothing.
        cartTotalTV.setOnClickListener {
            if (cartItem.cart_total > 0) {
                requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.frame_container, CartFragment()).commit()
            } else {
                if (token.isNullOrEmpty()) {
                    requireActivity().startActivity(Intent(requireContext(), AuthActivity::class.java))
                    requireActivity().finish()
                }
            }
        }

        imgSearch.setOnClickListener {
            search()
        }

        // Returning false lets the editor's own handling of the action continue as well.
        edSearch.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            false
        }

        // Shows the clear icon only while the field holds text; a null or empty value hides it.
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (s != null) {
                    if (s.isNotEmpty()) {
                        imgClear.visibility = View.VISIBLE
                    } else {
                        imgClear.visibility = View.GONE
                    }
                } else {
                    imgClear.visibility = View.GONE
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        imgClear.setOnClickListener {
            // Setting empty text fires both watchers: the clear icon hides and no quick search is
            // sent.
            edSearch.setText("")
        }


        // recently arrived
        allNew.setOnClickListener {
            openProductsFragment("3", getString(R.string.recentlyArrived))
        }
        // most ordered
        allMostOrdered.setOnClickListener {
            openProductsFragment("1", getString(R.string.mostOrdered))
        }
        // offer
        allOffers.setOnClickListener {
            openProductsFragment("2", getString(R.string.weekOffer))
        }

        // search suggestions

        val quickSearchAdapter = QuickSearchAdapter(requireContext(), productList)
        // Replaces the suggestions only for a status-true, code-200 response with non-null data;
        // any other response leaves the previous suggestions in place.
        searchObserver = Observer {
            if (it != null) {
                if (it.status && it.code == 200) {
                    if (it.data?.data != null) {
                        productList.clear()
                        productList.addAll(it.data.data)
                        quickSearchAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        searchViewModel.dataQuickSearch.observe(viewLifecycleOwner, searchObserver)
        edSearch.setAdapter(quickSearchAdapter)

        // Sends a quick search on each non-empty change, so typing "abc" sends three requests, for
        // "a", "ab" and "abc", whose results all land in the same live data.
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    searchViewModel.quickSearch(s.toString())
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        // The position indexes productList directly, which holds as long as the adapter shows
        // productList in its own order; the field is then emptied.
        edSearch.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            if (quickSearchAdapter.getItem(position) != null) {
                openProductDetails(productList[position].id)
                edSearch.setText("")
            }
        }
    }

    // The keys pageType and pageTitle carry the request to ProductsFragment; the type codes come
    // from the three view-all links in setupLayout.
    private fun openProductsFragment(pageType: String, pageTitle: String) {

        val bundle = Bundle()
        bundle.putString("pageType", pageType)
        bundle.putString("pageTitle", pageTitle)

        val productsFragment = ProductsFragment()
        productsFragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, productsFragment)
            .commit()
    }

    private fun search() {

        // An empty field shows a toast and goes nowhere; otherwise SearchFragment replaces this
        // screen without a back-stack entry, unlike the other screens opened here.
        if (edSearch.text.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.fill_search_field), Toast.LENGTH_SHORT).show()
        } else {
            val bundle = Bundle()
            bundle.putString("searchTerm", edSearch.text.toString())
            val searchFragment = SearchFragment()
            searchFragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, searchFragment)
                .commit()
        }
    }

    // The request is sent only when signed in, while the observer is attached on every call;
    // noDefaultAddress is declared once per call and captured by the observer, so it is not reset
    // between emissions.
    private fun loadUserAddresses() {

        var noDefaultAddress = true
        if (!token.isNullOrEmpty()) {
            addressViewModel.getAddresses()
        }
        addressViewModel.dataAddresses.observe(viewLifecycleOwner, { general ->
            if (general.code == -6) {
                clearAndLogout()
            } else {
                if (general.status && general.code == 200) {
                    // The cast expects the response data to be an AddressResponse.
                    val addressList = (general.data as AddressResponse).addressList

                    if (addressList.isNotEmpty()) {
                        // A single address is used even when it is not flagged default; with
                        // several, each flagged one overwrites the title and minimum, so in [A,
                        // B(default), C(default)] C wins, and with none flagged the user is sent
                        // to AddressesFragment.
                        if (addressList.size == 1) {
                            // will be the default
                            showDefaultAddress(addressList[0])
                            setMinOrderValue(addressList[0])
                            noDefaultAddress = false
                        }

                        addressList.forEachIndexed { _: Int, address: Address ->
                            if (address.default) {
                                // the default address
                                showDefaultAddress(address)
                                // get order min limit of the address region
                                setMinOrderValue(address)
                                noDefaultAddress = false

                            }
                        }

                        if (noDefaultAddress) {
                            selectDefaultAddress()
                        }

                    } else {
                        // list is empty
                        selectDefaultAddress()
                    }

                }
            }
        })

    }

    // The title uses the region's title when a region exists and the address title otherwise;
    // countryID 3 picks the deliverToDefault text and any other value the shipToDefault text.
    private fun showDefaultAddress(address: Address) {
        if (address.region != null) {
            if (countryID == 3) {
                Constant.setPageTitle(
                    requireActivity(),
                    getString(R.string.deliverToDefault, address.region.title),
                    R.drawable.ic_arrow_down
                )

            } else {
                Constant.setPageTitle(
                    requireActivity(),
                    getString(R.string.shipToDefault, address.region.title),
                    R.drawable.ic_arrow_down
                )
            }
        } else {
            if (countryID == 3) {
                Constant.setPageTitle(
                    requireActivity(),
                    getString(R.string.deliverToDefault, address.title),
                    R.drawable.ic_arrow_down
                )
            } else {
                Constant.setPageTitle(
                    requireActivity(),
                    getString(R.string.shipToDefault, address.title),
                    R.drawable.ic_arrow_down
                )
            }
        }
    }

    // Clears the stored token and activation flag, opens AuthActivity and finishes the host
    // activity, so the user starts signed out.
    private fun clearAndLogout() {
        Constant.getSharedEditor(requireContext()).putString("token", "").apply()
        Constant.getSharedEditor(requireContext()).putBoolean("accountACTIVATED", false).apply()
        startActivity(Intent(requireActivity(), AuthActivity::class.java))
        requireActivity().finish()
    }

    private fun selectDefaultAddress() {
        // Replaces this screen without a back-stack entry, so back does not return to a home
        // screen that has no default address.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, AddressesFragment()).commit()
    }

    private fun setMinOrderValue(address: Address) {

        // An address with no region gives 0.0; the value is also stored as a Float under
        // orderLimit.
        minOrder = address.region?.order_limit ?: 0.0
        Constant.getSharedEditor(requireContext()).putFloat("orderLimit", minOrder.toFloat())
            .apply()

        // Worked case: order_limit 5.0, empty cart, countryID 3 shows the minimumOrder text with
        // 5.0 and the currency, after replaceArabicDigits; another countryID shows the stored
        // maximumOrderWeight, 0 if absent.
        if (cartItem.cart_total == 0.0) {

            if (countryID == 3) {
                cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.minimumOrder, minOrder, currency))
            } else {
                val maxWeight = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0F)
                cartTotalTV.text = getString(R.string.maxOrderWeight, maxWeight)
            }

            cartTotalTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            // With items in the cart, a signed-out user sees the sign-in text and a signed-in user
            // sees the total with the cart icon.
            if (token.isNullOrEmpty()) {
                cartTotalTV.text = getString(R.string.signIn)
                cartTotalTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.cartTotal, cartItem.cart_total, currency))
                cartTotalTV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0)
            }

        }

    }

    // Each rail is filled only when its list is non-empty; an empty list hides just that rail's
    // view-all link. A null banner list hides its slider, and categories are always loaded.
    private fun loadHomeData() {

        viewModel.getHome()
        viewModel.dataHome.observe(viewLifecycleOwner) { general ->

            if (general.code == -6) {
                clearAndLogout()
            } else {
                if (general.status && general.code == 200) {

                    if (general.data != null) {

                        if (general.data.newest.isNotEmpty()) {
                            loadNewProducts(ArrayList(general.data.newest))
                        } else {
                            allNew.visibility = View.GONE
                        }

                        if (general.data.offers.isNotEmpty()) {
                            loadOffersProducts(ArrayList(general.data.offers))
                        } else {
                            allOffers.visibility = View.GONE
                        }

                        if (general.data.mostSells.isNotEmpty()) {
                            loadMostOrderedProducts(ArrayList(general.data.mostSells))
                        } else {
                            allMostOrdered.visibility = View.GONE
                        }

                        if (general.data.up_banner != null) {
                            setBanner(imgFirstBanner, general.data.up_banner)
                        } else {
                            imgFirstBanner.visibility = View.GONE
                        }

                        if (general.data.up_banner_second != null) {
                            setBanner(imgSecondBanner, general.data.up_banner_second)
                        } else {
                            imgSecondBanner.visibility = View.GONE
                        }

                        loadCategories(general.data.categories)

                        // The pop-up dialog shows only while MainActivity.showBanner is true, and
                        // the flag is then cleared, so recreating this screen within the same
                        // activity does not show it again.
                        val popUpBanners = general.data.pop_up_banner
                        if (popUpBanners != null && popUpBanners.isNotEmpty()) {
                            if ((requireActivity() as MainActivity).showBanner) {
                                BannerDialogFragment(
                                    popUpBanners,
                                    screenWidth
                                ).show(childFragmentManager, "")
                                (requireActivity() as MainActivity).showBanner = false
                            }
                        }

                    }

                } else {
                    // Any response that is not status true with code 200 shows the server's
                    // message.
                    Toast.makeText(requireContext(), general.message, Toast.LENGTH_SHORT).show()
                }
            }

        }

    }

    private fun loadUserProfile() {

        if (!token.isNullOrEmpty()) {
            viewModel.getProfile()
        }
        // This observer is bound to the view lifecycle, so each new view of this screen has one.
        // A profile marked disable logs the user out just as a -6 code does.
        viewModel.dataProfile.observe(viewLifecycleOwner) { general ->
            if (general.code == -6) {
                clearAndLogout()
            } else {
                if (general.status && general.code == 200) {
                    val profile: Profile? = general.data
                    if (profile != null) {
                        if (profile.disable) {
                            clearAndLogout()
                        }
                    }
                }
            }
        }

    }

    // A null or empty list hides the slider; otherwise a new adapter gets every entry in order,
    // null entries included, and the slider starts cycling on its own.
    private fun setBanner(imageSlider: SliderView, bannerList: List<Banner?>?) {

        if (bannerList == null || bannerList.isEmpty()) {
            imageSlider.visibility = View.GONE
        } else {
            val sliderAdapter = ImageSliderAdapter(requireContext(), this)
            for (banner in bannerList) {
                sliderAdapter.addItem(banner)
            }
            imageSlider.setSliderAdapter(sliderAdapter)

            imageSlider.startAutoCycle()
        }

    }

    // A view-all tile with id 0 is inserted at index 5 when there are at least five categories, or
    // appended otherwise: eight categories give nine items with the tile sixth, and three give
    // four items with the tile last.
    private fun loadCategories(categories: List<Category>) {

        categoriesAdapter.data.clear()
        categoriesAdapter.data.addAll(categories)

        // Points at the cat_all drawable inside this app's package, used as the tile image.
        val imageURI = ("android.resource://com.zaltetec.kakaw/drawable/cat_all").toUri()

        if (categories.size >= 5) {
            // view all will be as the 6th item
            categoriesAdapter.data.add(5, Category(0, imageURI.toString(), 0, getString(R.string.view_all), false))
        } else {
            categoriesAdapter.data.add(categories.size, Category(0, imageURI.toString(), 0, getString(R.string.view_all), false))
        }

        categoriesAdapter.notifyDataSetChanged()

        rcCategories.adapter = categoriesAdapter
        // Three columns, so the first six items fill two rows.
        rcCategories.layoutManager = GridLayoutManager(requireContext(), 3)

    }


    // The caller passes a copy of the server list; the adapter and a horizontal layout manager are
    // set again on each home response.
    private fun loadNewProducts(data: ArrayList<Product>) {

        newProductsAdapter.data.clear()
        newProductsAdapter.data.addAll(data)

        rcNewProducts.adapter = newProductsAdapter
        rcNewProducts.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    private fun loadMostOrderedProducts(data: ArrayList<Product>) {

        mostOrderedProductsAdapter.data.clear()
        mostOrderedProductsAdapter.data.addAll(data)

        rcMostOrderedProducts.adapter = mostOrderedProductsAdapter
        rcMostOrderedProducts.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }


    private fun loadOffersProducts(data: ArrayList<Product>) {

        offersProductsAdapter.data.clear()
        offersProductsAdapter.data.addAll(data)

        rcOffers.adapter = offersProductsAdapter
        rcOffers.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }


    // Id 0 is the view-all tile added in loadCategories and opens the full category list; any
    // other id opens that category's products.
    override fun onCategorySelected(category: Category) {
        Log.v("categorySelectedLog", "id = ${category.id}")
        // open all categories screen
        if (category.id == 0) {
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_container, CategoriesFragment()).commit()
        } else {

            // open the products of the selected category
            val bundle = Bundle()
            bundle.putString("categoryID", category.id.toString())
            bundle.putString("categoryName", category.title)
            val categoryProductsFragment = CategoryProductsFragment()
            categoryProductsFragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_container, categoryProductsFragment).commit()
        }
    }

    override fun onProductClick(product: Product) {
        openProductDetails(product.id)
    }

    private fun openProductDetails(productID: Int) {
        // open product details
        val bundle = Bundle()
        bundle.putString("productID", productID.toString())
        val productDetailsFragment = ProductDetailsFragment()
        productDetailsFragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, productDetailsFragment).commit()
    }

    // Sends the add or remove request and handles its result; on success the product's fav flag
    // changes and all three rails are redrawn, since the handler does not track which rail holds
    // the product.
    override fun onProductFav(product: Product, setFav: Boolean) {

        if (setFav) {
            favViewModel.addFavourite(product.id)
            favViewModel.dataAddFavourite.observeNext(viewLifecycleOwner) { general ->
                if (general.code == -6) {
                    clearAndLogout()
                } else {
                    if (general.status && general.code == 200) {
                        product.fav = setFav
                        mostOrderedProductsAdapter.notifyDataSetChanged()
                        newProductsAdapter.notifyDataSetChanged()
                        offersProductsAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(requireContext(), general.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            favViewModel.removeFavourite(product.id)
            favViewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) { general ->
                if (general.code == -6) {
                    clearAndLogout()
                } else {
                    if (general.status && general.code == 200) {
                        product.fav = setFav
                        mostOrderedProductsAdapter.notifyDataSetChanged()
                        newProductsAdapter.notifyDataSetChanged()
                        offersProductsAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(requireContext(), general.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // A product already in the cart has quantityChange added to its count; a new one is added with
    // count 1 whatever the change. A change of 0 then removes the entry: count 2 with +1 gives 3,
    // with -1 gives 1, and with 0 the entry is removed.
    override fun onChangeQuantity(product: Product, quantityChange: Int) {

        // when quantityChange is 0 it means quantity OF THAT PRODUCT is zeroed <-- remove this product
        val productIndexPosition = cartItemHasProduct(product)
        if (productIndexPosition != -1) {
            cartItem.products[productIndexPosition].cartQuantity = cartItem.products[productIndexPosition].cartQuantity + quantityChange
        } else {
            product.cartQuantity = 1
            cartItem.products.add(product)
        }

        if (quantityChange == 0) {
            cartItem.products.removeAt(cartItemHasProduct(product))
        }

        setCartTotal()
    }

    private fun setCartTotal() {

        // The total comes from Constant.calculateCart and is kept on the cart itself before
        // display.
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())

        // A positive total shows it with the cart icon; otherwise the bar shows sign-in, the
        // minimum order or the maximum weight, picked by token and countryID.
        if (cartItem.cart_total > 0) {
            cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.cartTotal, cartItem.cart_total, currency))
            cartTotalTV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0)
        } else {
            if (token.isNullOrEmpty()) {
                cartTotalTV.text = getString(R.string.signIn)
            } else {
                if (countryID == 3) {
                    cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.minimumOrder, minOrder, currency))
                } else {
                    val maxWeight = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0F)
                    cartTotalTV.text = getString(R.string.maxOrderWeight, maxWeight)
                }
            }
            cartTotalTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Saved on every call, so each quantity change is stored at once.
        Constant.saveCart(requireContext(), cartItem)
    }

    // Linear search by product id; returns the first matching index, or -1 when the product is not
    // in the cart.
    private fun cartItemHasProduct(product: Product): Int {
        for ((position: Int, orderedProduct: Product) in cartItem.products.withIndex()) {
            if (orderedProduct.id == product.id) {
                // FOUND
                return position
            }
        }

        return -1
    }

    override fun OnBannerClicked(banner: Banner?) {
        // The click is reported first; then the first set field wins, in order: product, category,
        // product-id string, product list, URL. A banner with product_id 0, cat_id 12 and a URL
        // opens category 12.
        viewModel.onBannerClick(banner!!.id)
        if (banner.product_id != 0) {
            openProductDetails(banner.product_id)
        } else if (banner.cat_id != 0) {
            openCategory(banner.cat_id)
        } else if (!banner.multiProducts.isNullOrEmpty()) {
            filterProducts(banner.multiProducts)
        } else if (!banner.products.isNullOrEmpty()) {
            openBannerProducts(banner.products)
        } else {
            // A URL that no installed app can open throws ActivityNotFoundException, which is
            // caught so the tap does nothing.
            try {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(banner.url)
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    private fun filterProducts(multiProducts: String?) {
        // The string is sent to getNotificationProducts, and the result is observed with the
        // fragment's lifecycle rather than the view's; a successful result is cast to a product
        // list and opened.
        viewModel.getNotificationProducts(multiProducts!!)
        viewModel.dataNotificationProducts.observeNext(this) { general ->
            if (general.code == -6) {
                clearAndLogout()
            } else {
                if (general.status && general.code == 200) {
                    openBannerProducts(general.data as ArrayList<Product>)
                }
            }
        }
    }

    private fun openBannerProducts(products: ArrayList<Product>) {
        // open the products of the banner
        val bundle = Bundle()
        // Passed as a parcelable list, so Product must implement Parcelable for this to compile.
        bundle.putParcelableArrayList("products", products)
        val bannerProductsFragment = BannerProductsFragment()
        bannerProductsFragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, bannerProductsFragment).commit()
    }

    private fun openCategory(catId: Int) {
        // open the products of a single category
        val bundle = Bundle()
        bundle.putString("categoryID", catId.toString())
        // A banner carries only a category id, so the name is left empty.
        bundle.putString("categoryName", "")
        val categoryProductsFragment = CategoryProductsFragment()
        categoryProductsFragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, categoryProductsFragment).commit()
    }

}
