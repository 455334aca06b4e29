/*
 * Shows one category's products in a two-column grid, with a horizontal strip of categories above
 * and a strip of subcategories below it, and lets the user page through products, mark favourites,
 * change cart quantities and search. onViewCreated reads the category id from the arguments and
 * the cart, token, country and currency from saved settings. It then attaches observers to the
 * view models' live data and asks for categories, subcategories, addresses and the first page of
 * products. Choosing a category or subcategory resets the paging counters, empties the grid and
 * requests page 1; each product answer is appended and advances the page. Every cart change
 * rebuilds the cart bar text and saves the cart back through Constant.
 */
package com.zaltetec.kakaw.ui.fragment.categories

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.CategoriesProductsAdapter
import com.zaltetec.kakaw.adapter.ProductGridAdapter
import com.zaltetec.kakaw.adapter.QuickSearchAdapter
import com.zaltetec.kakaw.adapter.SubCategoriesProductsAdapter
import com.zaltetec.kakaw.databinding.FragmentCategoryProductsBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.category.Category
import com.zaltetec.kakaw.model.category.CategoryResponse
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.main.FavouritesFragment
import com.zaltetec.kakaw.ui.fragment.main.SearchFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.ui.viewmodel.CategoriesViewModel
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.OnScrollListener
import com.zaltetec.kakaw.util.observeNext

/**
 * Listens to all three adapters it creates, so category taps, subcategory taps and product taps,
 * favourite toggles and quantity changes all come back to this fragment.
 */
class CategoryProductsFragment : Fragment(), CategoriesProductsAdapter.OnCategorySelected,
    SubCategoriesProductsAdapter.OnSubCategorySelected, ProductGridAdapter.OnClickListener {

    /**
     * Assigned in onCreateView; because it is lateinit, any use before that throws.
     */
    private lateinit var mBinder: FragmentCategoryProductsBinding

    // View Models
    private val viewModel: ProductsViewModel by lazy {
        // Created lazily and scoped to the fragment rather than its view, so the last value each
        // live data holds survives while a recreated view is built.
        ViewModelProvider(this).get(
            ProductsViewModel::class.java
        )
    }
    private val categoriesViewModel: CategoriesViewModel by lazy {
        ViewModelProvider(this).get(
            CategoriesViewModel::class.java
        )
    }
    private val favViewModel: FavouritesViewModel by lazy {
        ViewModelProvider(this).get(
            FavouritesViewModel::class.java
        )
    }
    private val addressViewModel: AddressViewModel by lazy {
        ViewModelProvider(this).get(
            AddressViewModel::class.java
        )
    }

    // Observers
    private lateinit var productsObserver: Observer<FullGeneral<PaginationResponse<List<Product>>>>
    /**
     * Assigned in onViewCreated and loadCategories before observe is called with them; passing
     * them in earlier would throw, since they are lateinit.
     */
    private lateinit var categoriesObserver: Observer<FullGeneral<CategoryResponse>>
    private lateinit var subCategoryObserver: Observer<FullGeneral<CategoryResponse>>

    //Adapters
    private val categoriesAdapter = CategoriesProductsAdapter(
        ArrayList(),
        this, 0
    )
    /**
     * The adapters are built with the fragment, not the view, so their lists outlive a recreated
     * view; selectCategory and selectSubCategory empty the product list before asking for page 1.
     */
    private val subCategoriesAdapter = SubCategoriesProductsAdapter(
        ArrayList(),
        this
    )
    private val productsAdapter = ProductGridAdapter(
        ArrayList(), 0,
        this
    )

    //Other
    val subcategories = ArrayList<Category>()
    /**
     * Null or empty means signed out: the favourites icon is hidden, the cart bar offers sign-in
     * and no address request is made.
     */
    var token: String? = ""
    /**
     * The id products are fetched by. A subcategory choice overwrites it with the subcategory id,
     * so paging and search use whichever was chosen last. selectedCat and selectedSub are passed
     * on to product details.
     */
    var categoryID = ""
    var selectedCat = ""
    var selectedSub = ""
    /**
     * Both defaults are replaced from preferences in onViewCreated. A countryID of 3 selects the
     * minimum-order and deliver-to texts; any other id selects the maximum-weight and ship-to
     * texts.
     */
    private var currency = "دك"
    private var countryID: Int = 3

    /**
     * page is the next page to request, bumped after each answer is added. lastPage is the last
     * page requested. loadMore turns false once the answer's page count is reached.
     */
    private var page = 1
    private var lastPage = 1
    private var loadMore = true

    private lateinit var cartItem: CartItem


    /**
     * OnScrollListener receives these Booleans' values at construction, both false. Requests are
     * gated by loadMore and the page counters in the lambda.
     */
    private var isScrolling = false
    private var isLastPage = false
    private var isLoading = false
    private val onScrollListener = OnScrollListener(
        isLoading,
        isLastPage, 0
    ) {
        // A request goes out only after the previous answer arrived. Example: page 1 is answered,
        // so page becomes 2 and 1 == 2 - 1, so page 2 is requested and lastPage becomes 2. Until
        // that answer raises page to 3, the test 2 == 1 fails and further scroll events do
        // nothing.
        if (loadMore) {
            if (lastPage == page - 1) {
                viewModel.getProducts(
                    page, categoryID, ""
                )
                lastPage = page
                isScrolling = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Inflated unattached, since the container adds the returned root itself;
        // executePendingBindings applies the data binding at once.
        mBinder = FragmentCategoryProductsBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()

        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument is required: a missing categoryID throws here, and a non-numeric one throws
        // at the toInt calls below.
        categoryID = arguments?.getString("categoryID")!!
        selectedCat = categoryID

        // Read each time the view is built, so cart or sign-in changes made on other screens show
        // up on return.
        cartItem = Constant.loadCart(requireContext())
        token = Constant.getSharedPreferences(requireContext()).getString("token", "")
        countryID = Constant.getSharedPreferences(requireContext()).getInt(
            "countryID",
            3
        )
        currency = Constant.getSharedPreferences(requireContext()).getString(
            "selectedCurrency",
            "دك"
        )!!

        loadCategories()

        // Replaces the subcategory strip with the answer. If it is non-empty, the first entry is
        // marked selected and its products are requested through selectSubCategory, which also
        // replaces categoryID. An empty list leaves the strip empty and the category's products in
        // place.
        subCategoryObserver = Observer {
            if (it.status && it.code == 200) {
                if (it.data!!.categories.data != null) {
                    val subCats = ArrayList(it.data!!.categories.data!!)
                    subCategoriesAdapter.data.clear()
                    subCategoriesAdapter.data.addAll(subCats)
                    if (it.data!!.categories.data!!.isNotEmpty()) {
                        Log.v("catsPrint121", it.data!!.categories.data!!.get(0).title.toString())
                        subCategoriesAdapter.selectedSub = it.data!!.categories.data!!.get(0).id
                        selectedSub = it.data!!.categories.data!!.get(0).id.toString()
                        productsAdapter.data.clear()
                        productsAdapter.notifyDataSetChanged()
                        selectSubCategory(it.data!!.categories.data!!.get(0).id)
                    }
                    subCategoriesAdapter.notifyDataSetChanged()
                }
            }
        }
        // A view made again (on Back, say) starts the list over, so the answer the view model
        // still holds from the earlier view is not added to it.
        val heldProducts = viewModel.dataProducts.value
        productsObserver = Observer {
            // The test is by reference, so only an answer posted after this view was built passes,
            // even if it equals the held one.
            if (it !== heldProducts && it.status && it.code == 200) {
                if (it.data!!.data != null) {
                    Log.v("dataLogging", "newProducts")

                    // Checked before loadProducts bumps page. Example: with 3 pages, the third
                    // answer arrives while page is 3, so loadMore turns false, then page becomes
                    // 4.
                    if (page >= it.data!!.pages) loadMore = false
                    loadProducts(ArrayList(it.data!!.data!!))
                }
            }
        }

        // get sub categories for first category selected
        loadSubCategories(categoryID.toInt())

        // get user address
        loadUserAddresses()

        // load products
        requireView().findViewById<RecyclerView>(R.id.rvProducts).addOnScrollListener(
            onScrollListener
        )
        requireView().findViewById<RecyclerView>(R.id.rvProducts).adapter = productsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvProducts).layoutManager =
            GridLayoutManager(requireContext(), 2)
        // Page 1 is requested before the observer is attached; because the held answer is
        // excluded, the next answer posted is the one appended.
        selectCategory(categoryID.toInt())
        viewModel.dataProducts.observe(viewLifecycleOwner, productsObserver)
        // Needs the view, so it runs only after inflation.
        setCartTotal()

        requireView().findViewById<TextView>(R.id.cartTotalTV).setOnClickListener {
            // A non-empty cart opens the cart on the back stack. An empty cart while signed out
            // opens AuthActivity and closes this activity. An empty cart while signed in does
            // nothing.
            if (cartItem.cart_total > 0) {
                val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
                val cart = CartFragment()

                fragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.frame_container, cart).commit()
            } else {
                if (token.isNullOrEmpty()) {
                    requireActivity().startActivity(
                        Intent(
                            requireContext(),
                            AuthActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }
            }
        }

        // Favourites are offered only to a signed-in user.
        if (token.isNullOrEmpty()) requireView().findViewById<ImageView>(R.id.goToFavourites).visibility =
            View.GONE
        else requireView().findViewById<ImageView>(R.id.goToFavourites).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.goToFavourites).setOnClickListener {
            val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
            val fav = FavouritesFragment()

            fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_container, fav).commit()
        }


        requireView().findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            search()
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .setOnEditorActionListener(OnEditorActionListener { textView, actionId, keyEvent ->
                run {
                    // Returning false lets the default handling of the editor action still run
                    // after the search starts.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search()
                    }
                    false
                }
            })

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // The clear icon is shown only while the field holds text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        if (s.length > 0)
                            requireView().findViewById<ImageView>(R.id.imgClear).visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<ImageView>(R.id.imgClear).visibility =
                                View.GONE
                    } else
                        requireView().findViewById<ImageView>(R.id.imgClear).visibility =
                            View.GONE
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        requireView().findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
        }

        handleQuickSearch()
    }

    /**
     * products is shared by the adapter and the observer; each answer replaces its contents in
     * place, and the adapter is then told to refresh. Only a non-empty text change calls
     * quickSearch, so clearing the field sends no request.
     */
    private fun handleQuickSearch() {

        val products = ArrayList<Product>()
        val adapter = QuickSearchAdapter(requireContext(), products)
        val observer = Observer<FullGeneral<PaginationResponse<List<Product>>>> {
            if (it != null) {
                if (it.status && it.code == 200) {
                    if (it.data?.data != null) {
                        products.clear()
                        products.addAll(it.data!!.data!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        viewModel.dataQuickSearch.observe(viewLifecycleOwner, observer)

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setAdapter(adapter)
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (!text.isNullOrEmpty()) {
                    viewModel.quickSearch(text.toString())
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).onItemClickListener =
            OnItemClickListener { parent, view, position, id ->
                val product = adapter.getItem(position)
                if (product != null) {
                    onProductClick(product)
                    // Clearing the field here fires both text watchers with empty text, which
                    // hides the clear icon and sends no search.
                    requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
                }
            }
    }

    /**
     * An empty field only shows a toast. Otherwise SearchFragment gets the term and the current
     * categoryID, which may be a subcategory id. Unlike the cart and favourites transitions, this
     * replacement is not added to the back stack.
     */
    private fun search() {
        if (requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.length == 0) {
            Toast.makeText(
                requireContext(),
                getString(R.string.fill_search_field),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val bundle = Bundle()
            bundle.putString(
                "searchTerm",
                requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.toString()
            )
            bundle.putString("categoryID", categoryID)

            val fm = SearchFragment()
            fm.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, fm).commit()
        }
    }

    /**
     * layoutManager is shared by the observer and the category RecyclerView, so the observer can
     * scroll the strip to the chosen category once the list arrives.
     */
    private fun loadCategories() {
        // kept across updates: the last matched position is reused when no category matches
        var catIndex = 0
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        val cats = ArrayList<Category>()
        categoriesObserver = Observer {
            if (it.status && it.code == 200) {
                if (it.data!!.categories.data != null) {
                    categoriesAdapter.data.clear()

                    val categories = ArrayList(it.data!!.categories.data!!)
                    // The last match wins. Example: if categoryID is 7 and category 7 sits at
                    // index 4, the strip scrolls to position 4.
                    for ((index, category) in categories.withIndex()) {
                        if (category.id == categoryID.toInt()) {
                            catIndex = index
                        }
                    }
                    layoutManager.scrollToPosition(catIndex)
                    categoriesAdapter.data.addAll(categories)
                    categoriesAdapter.notifyDataSetChanged()
                }
            }
        }
        categoriesViewModel.getCategories()
        categoriesViewModel.dataCategories.observe(
            viewLifecycleOwner,
            categoriesObserver
        )

        // cats is empty, so this only clears the strip until the answer arrives; selectedID marks
        // the starting category as highlighted.
        categoriesAdapter.data.clear()
        categoriesAdapter.data.addAll(cats)
        categoriesAdapter.selectedID = categoryID.toInt()
        categoriesAdapter.notifyDataSetChanged()
        mBinder.rvCategories.adapter = categoriesAdapter
        mBinder.rvCategories.layoutManager = layoutManager
    }

    /**
     * Products for the category are requested at once. Subcategories are asked for only when
     * subCategory is above 0, and their observer then switches the grid to the first subcategory;
     * otherwise the strip is emptied.
     */
    override fun onCategorySelected(category: Category) {
        selectCategory(category.id)
        if (category.subCategory > 0) {
            loadSubCategories(category.id)
        } else {
            subCategoriesAdapter.data.clear()
            subCategoriesAdapter.notifyDataSetChanged()
        }
    }

    private fun selectCategory(i: Int) {
        selectedCat = i.toString()
        page = 1
        lastPage = 1
        loadMore = true
        categoryID = i.toString()
        productsAdapter.data.clear()
        productsAdapter.notifyDataSetChanged()
        viewModel.getProducts(page, categoryID, "")
    }

    private fun loadSubCategories(categoryID: Int) {

        // The parameter shadows the categoryID field. Observing again with the same observer and
        // owner is allowed by LiveData and adds no second delivery; the adapter and a fresh layout
        // manager are set on each call.
        categoriesViewModel.getSubCategories(categoryID)
        categoriesViewModel.dataSubCategories.observe(
            viewLifecycleOwner,
            subCategoryObserver
        )
        mBinder.rvSubCategories.adapter = subCategoriesAdapter
        mBinder.rvSubCategories.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    override fun onSubCategorySelected(category: Category) {
        selectSubCategory(category.id)
    }

    /**
     * Same reset as selectCategory, but it records selectedSub and leaves selectedCat unchanged.
     */
    private fun selectSubCategory(i: Int) {
        selectedSub = i.toString()
        page = 1
        lastPage = 1
        loadMore = true
        categoryID = i.toString()
        productsAdapter.data.clear()
        productsAdapter.notifyDataSetChanged()
        viewModel.getProducts(page, categoryID, "")
    }

    /**
     * The details screen replaces this one without a back-stack entry, and it receives the product
     * id and the current selections as strings.
     */
    override fun onProductClick(product: Product) {
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager

        var bundle = Bundle()
        bundle.putString("productID", product.id.toString())
        bundle.putString("catID", selectedCat)
        bundle.putString("subID", selectedSub)
        val productFragment = ProductDetailsFragment()
        productFragment.arguments = bundle

        fragmentManager.beginTransaction()
            .replace(R.id.frame_container, productFragment).commit()
    }

    /**
     * setFav is the state the user asked for; adding and removing call different view-model
     * methods and observe different live data.
     */
    override fun onProductFav(product: Product, setFav: Boolean) {
        if (setFav) {
            favViewModel.addFavourite(product.id)
            // Each toggle replaces the earlier toggle's observer; the flag is only changed after
            // the server reports success.
            favViewModel.dataAddFavourite.observeNext(viewLifecycleOwner, {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(
                        requireContext(),
                        it.message, Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            favViewModel.removeFavourite(product.id)
            favViewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner, {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(
                        requireContext(),
                        it.message, Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    /**
     * A product not yet in the cart is added with quantity 1 whatever the change is. Otherwise the
     * change is added to the cart copy's quantity. Example: 2 with a change of -1 gives 1.
     */
    override fun onChangeQuantity(product: Product, quantityChange: Int) {
        val productIndex = cartItemHasProduct(product)
        if (productIndex == -1) {
            product.cartQuantity = 1
            cartItem.products.add(product)
        } else {
            val cartProduct = cartItem.products.get(productIndex)
            cartProduct.cartQuantity = cartProduct.cartQuantity + quantityChange
        }
        // A change of 0 on a product already in the cart removes its entry.
        if (quantityChange == 0 && productIndex != -1) {
            cartItem.products.removeAt(productIndex)
        }
        setCartTotal()
    }

    /**
     * Matches by id and returns the first matching index, or -1 when the cart has no such product.
     */
    private fun cartItemHasProduct(product: Product): Int {
        for ((index, item) in cartItem.products.withIndex()) {
            if (item.id == product.id) {
                return index
            }
        }
        return -1
    }

    /**
     * Recomputes the total through Constant.calculateCart and saves the cart on every call, so
     * each quantity change is stored at once.
     */
    private fun setCartTotal() {
        val minOrderLimit = Constant.getSharedPreferences(requireContext())
            .getFloat("orderLimit", 0f)

        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        // A positive total shows the amount with the cart icon. Otherwise the bar shows sign-in,
        // the minimum order for country 3 or the maximum weight, with no icon.
        if (cartItem.cart_total > 0.0) {
            requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                Constant.replaceArabicDigits(
                    getString(
                        R.string.cartTotal,
                        cartItem.cart_total,
                        currency
                    )
                )

            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_cart,
                    0, 0, 0
                )
        } else {
            if (token.isNullOrEmpty())
                requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                    getString(R.string.signIn)
            else {
                if (countryID == 3) {
                    requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                        Constant.replaceArabicDigits(
                            getString(
                                R.string.minimumOrder,
                                minOrderLimit,
                                currency
                            )
                        )
                } else {
                    val maximumWeight = Constant.getSharedPreferences(requireContext())
                        .getFloat("maximumOrderWeight", 0f)
                    requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                        getString(R.string.maxOrderWeight, maximumWeight)
                }
            }
            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0, 0, 0
                )
        }

        Constant.saveCart(requireContext(), cartItem)
    }

    /**
     * Appends rather than replaces, so pages build up in request order; the page bump marks that
     * answer as received for the scroll listener.
     */
    private fun loadProducts(products: ArrayList<Product>) {
        productsAdapter.data.apply {
            Log.v("productsSize", " = ${products.size}")
            addAll(products)
            productsAdapter.notifyDataSetChanged()
            ++page
        }
    }

    /**
     * The request is sent only when signed in, but the observer is attached either way, so an
     * answer already held by the view model is still shown.
     */
    private fun loadUserAddresses() {
        var noDefaultAddress = true

        if (!token.isNullOrEmpty()) {
            addressViewModel.getAddresses()
        }
        addressViewModel.dataAddresses.observe(viewLifecycleOwner, {
            if (it.status && it.code == 200) {
                if (it.data!!.addressList.isNotEmpty()) {
                    val addresses = it.data!!.addressList

                    // Every default address found calls showDefaultAddress, so when several are
                    // flagged, the title set last stays.
                    for (address in addresses) {
                        if (address.default) {
                            noDefaultAddress = false
                            showDefaultAddress(address)
                        }
                    }
                }
            }
        })
    }

    /**
     * Uses the region's title when there is a region, and the address's own title otherwise.
     * Country 3 gets the deliver-to text and others get the ship-to text.
     */
    private fun showDefaultAddress(address: Address) {
        if (address.region != null) {
            if (countryID == 3) Constant.setPageTitle(
                requireActivity(), getString(
                    R.string.deliverToDefault,
                    address.region!!.title
                ), R.drawable.ic_arrow_down
            )
            else Constant.setPageTitle(
                requireActivity(), getString(
                    R.string.shipToDefault,
                    address.region!!.title
                ), R.drawable.ic_arrow_down
            )
        } else {
            if (countryID == 3) Constant.setPageTitle(
                requireActivity(), getString(
                    R.string.deliverToDefault,
                    address.title
                ), R.drawable.ic_arrow_down
            )
            else Constant.setPageTitle(
                requireActivity(), getString(
                    R.string.shipToDefault,
                    address.title
                ), R.drawable.ic_arrow_down
            )
        }
    }
}
