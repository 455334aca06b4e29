/*
 * Shows a three-column grid of product categories with an optional auto-cycling banner slider
 * above it, a search field with live suggestions, and a cart button whose label depends on the
 * cart and the user's preferences. onViewCreated assigns the categories observer before
 * loadDataCategories requests the data and subscribes, and that observer refills the shared
 * categories list in place. Category and banner data come from activity-scoped view models, while
 * quick-search results come from a fragment-scoped one. Cart state is read from Constant and
 * shared preferences, and setCartTotal recomputes the label and saves the cart again. Every
 * navigation swaps the fragment in frame_container; category, banner and suggestion taps push onto
 * the back stack.
 */
package com.zaltetec.kakaw.ui.fragment.categories

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.CategoriesAdapter
import com.zaltetec.kakaw.adapter.ImageSliderAdapter
import com.zaltetec.kakaw.adapter.QuickSearchAdapter
import com.zaltetec.kakaw.databinding.FragmentCategoriesBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.category.Category
import com.zaltetec.kakaw.model.category.CategoryResponse
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.main.SearchFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.CategoriesViewModel
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.smarteist.autoimageslider.SliderView

class CategoriesFragment : Fragment(),
    CategoriesAdapter.OnCategorySelected, ImageSliderAdapter.BannerClicked {

    /**
     * Scoped to the activity, so the cached category data outlives this fragment being replaced
     * and recreated.
     */
    private val viewModel: CategoriesViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CategoriesViewModel::class.java)
    }

    private val bannersViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    /**
     * Scoped to this fragment, unlike the other two view models, so suggestion results are dropped
     * along with the fragment.
     */
    private val searchViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    private lateinit var mBinder: FragmentCategoriesBinding

    private lateinit var categoriesObserver: Observer<FullGeneral<CategoryResponse>>

    /**
     * The same list object is handed to categoriesAdapter, and the observer clears and refills it
     * in place so the adapter never needs a new reference.
     */
    var categories: ArrayList<Category> = ArrayList()

    private val categoriesAdapter = CategoriesAdapter(categories, 0, this@CategoriesFragment)

    private lateinit var cartItem: CartItem
    /**
     * These three defaults are overwritten from shared preferences in onViewCreated before
     * setCartTotal reads them to pick the label.
     */
    var token: String? = ""
    private var currency = "دك"
    private var countryID = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinder = FragmentCategoriesBinding.inflate(
            inflater, container, false
        )
        mBinder.executePendingBindings()
        // Removes any views already in the container before the fragment manager adds the returned
        // root.
        container?.removeAllViews()
        return mBinder.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Constant.setPageTitle(requireActivity(), getString(R.string.categories))


        // Acts only when status is true and code is 200. If categories.data is null, the list and
        // banner are left as they were but the adapter is still notified. A null banner list hides
        // the slider.
        categoriesObserver = Observer { res ->
            if (res.status && res.code == 200) {
                if (res.data!!.categories.data != null) {
                    if (res.data!!.banners != null)
                        setBanner(
                            requireView().findViewById(R.id.imgCategoriesBanner),
                            res.data!!.banners
                        )
                    else
                        requireView().findViewById<SliderView>(R.id.imgCategoriesBanner).visibility =
                            View.GONE

                    categories.clear()
                    categories.addAll(ArrayList(res.data!!.categories.data!!))
                }
                categoriesAdapter.notifyDataSetChanged()
            }
        }
        // Must run after categoriesObserver is assigned, because loadDataCategories passes it to
        // observe and reading an unassigned lateinit property throws.
        loadDataCategories()
        requireView().findViewById<ImageView>(R.id.imgSearch)
            .setOnClickListener { search() }
        // Returning false leaves the editor action unconsumed; search runs only for the IME search
        // action.
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    search()
                false
            }


        // This watcher only toggles the clear icon. handleQuickSearch adds a second watcher on the
        // same field that sends queries, and both fire on every change.
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        if (s.isNotEmpty()) {
                            requireView().findViewById<ImageView>(R.id.imgClear).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<ImageView>(R.id.imgClear).visibility =
                                View.GONE
                        }
                    } else {
                        requireView().findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        // Setting empty text fires both watchers: the clear icon is hidden, and no quick search is
        // sent because the query is empty.
        requireView().findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
        }


        // Cart and preferences are reloaded each time the view is created, so the label reflects
        // changes made while this fragment was away.
        cartItem = Constant.loadCart(requireContext())
        token = Constant.getSharedPreferences(requireContext()).getString("token", "")
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!
        countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        setCartTotal()

        // A positive total opens CartFragment on the back stack. An empty cart with no token
        // starts AuthActivity and finishes the current activity. An empty cart with a token does
        // nothing.
        requireView().findViewById<TextView>(R.id.cartTotalTV).setOnClickListener {
            if (cartItem.cart_total > 0) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .addToBackStack(null).replace(
                        R.id.frame_container,
                        CartFragment()
                    ).commit()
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

        handleQuickSearch()
    }

    /**
     * Recomputes cart_total with Constant.calculateCart and picks the label. For example, a total
     * of 12.5 shows R.string.cartTotal formatted with 12.5 and the currency, passed through
     * replaceArabicDigits, with a cart icon. At zero, the label is sign-in if there is no token,
     * the orderLimit minimum when countryID is 3, and otherwise the maximumOrderWeight limit.
     */
    private fun setCartTotal() {
        val minOrder = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0f)
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        if (cartItem.cart_total > 0) {
            requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                Constant.replaceArabicDigits(
                    getString(
                        R.string.cartTotal,
                        cartItem.cart_total,
                        currency
                    )
                )
            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0)
        } else {
            if (token.isNullOrEmpty())
                requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                    getString(R.string.signIn)
            else {
                if (countryID == 3)
                    requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                        Constant.replaceArabicDigits(
                            getString(
                                R.string.minimumOrder,
                                minOrder,
                                currency
                            )
                        )
                else {
                    val maximumWeight = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0f)
                    requireView().findViewById<TextView>(R.id.cartTotalTV).text = getString(R.string.maxOrderWeight, maximumWeight)
                }
            }

            // Clears the cart icon so the zero-total labels show no drawable.
            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Saved after recalculation, so the stored cart_total matches the value just computed.
        Constant.saveCart(requireContext(), cartItem)
    }


    /**
     * An empty field only shows a toast. Otherwise the text goes to SearchFragment as searchTerm,
     * through a replace with no back stack entry.
     */
    private fun search() {
        if (requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.isEmpty())
            Toast.makeText(
                requireContext(),
                getString(R.string.fill_search_field),
                Toast.LENGTH_SHORT
            )
                .show()
        else {
            val args = Bundle()
            args.putString(
                "searchTerm",
                requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.toString()
            )
            val fragment = SearchFragment()
            fragment.arguments = args
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.frame_container,
                fragment
            ).commit()
        }
    }

    private fun handleQuickSearch() {
        // The adapter holds this same mutable list; the observer below replaces its contents in
        // place and then notifies the adapter.
        val quickSearchResults = mutableListOf<Product>()
        val quickSearchAdapter = QuickSearchAdapter(
            requireContext(),
            quickSearchResults
        )
        val quickSearchObserver = Observer<FullGeneral<PaginationResponse<List<Product>>>?> { res ->
            if (res != null) {
                if (res.status && res.code == 200) {
                    if (res.data?.data != null) {
                        quickSearchResults.clear()
                        quickSearchResults.addAll(res.data.data!!)
                        quickSearchAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // is not stacked up when the view is recreated.
        searchViewModel.dataQuickSearch.observe(viewLifecycleOwner, quickSearchObserver)

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .setAdapter(quickSearchAdapter)

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    query: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Sends one request per change of non-empty text. Clearing the field sends
                    // nothing, and earlier suggestions stay in the list.
                    if (!(query.isNullOrEmpty()))
                        searchViewModel.quickSearch(query.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val product = quickSearchAdapter.getItem(position)
                // Guards against the adapter returning no item for the tapped position.
                if (product != null) {
                    openProductDetails(product.id)
                    // Cleared after navigating, which also hides the clear icon through the first
                    // watcher.
                    requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
                }
            }
    }

    /**
     * Requests first and then subscribes; LiveData hands the latest stored value to a new
     * observer, so cached categories from the activity-scoped view model appear without waiting.
     */
    private fun loadDataCategories() {
        viewModel.getCategories()
        viewModel.dataCategories.observe(viewLifecycleOwner, categoriesObserver)
        // Copies the current categories into the adapter's data before attaching it, so a
        // recreated view shows what was already loaded.
        categoriesAdapter.data.clear()
        categoriesAdapter.data.addAll(categories)
        categoriesAdapter.notifyDataSetChanged()
        mBinder.rcDataCategories.adapter = categoriesAdapter
        // Lays the categories out three per row.
        mBinder.rcDataCategories.layoutManager = GridLayoutManager(requireContext(), 3)
    }

    /**
     * Passes the id as a string together with the title, matching the keys openCategory uses for
     * banner taps.
     */
    override fun onCategorySelected(category: Category) {
        val args = Bundle()
        args.putString("categoryID", category.id.toString())
        args.putString("categoryName", category.title)
        val fragment = CategoryProductsFragment()
        fragment.arguments = args
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.frame_container,
            fragment
        ).commit()
    }


    /**
     * A null or empty list hides the slider. Otherwise every banner is added to a new adapter in
     * order, and auto-cycling starts.
     */
    private fun setBanner(imageSlider: SliderView, bannerList: List<Banner>?) {
        if (bannerList.isNullOrEmpty())
            imageSlider.visibility = View.GONE
        else {
            val adapter = ImageSliderAdapter(
                requireContext(), this@CategoriesFragment
            )
            for (banner in bannerList)
                adapter.addItem(banner)
            imageSlider.setSliderAdapter(adapter)
            imageSlider.startAutoCycle()
        }
    }

    /**
     * Reports the click first, then chooses by priority: a non-zero product_id opens product
     * details, else a non-zero cat_id opens that category, else the URL opens in an external
     * viewer. If no app can handle the URL, the exception is swallowed and nothing opens.
     */
    override fun OnBannerClicked(banner: Banner?) {
        bannersViewModel.onBannerClick(banner!!.id)
        if (banner.product_id != 0) {
            openProductDetails(banner.product_id)
        } else if (banner.cat_id != 0) {
            openCategory(banner.cat_id)
        } else {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(banner.url)
                    )
                )
            } catch (aNFE: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Passes productID as a string under the key "productID" and pushes the details screen onto
     * the back stack.
     */
    private fun openProductDetails(productID: Int) {
        val bundle = Bundle()
        bundle.putString("productID", productID.toString())
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.frame_container,
            fragment
        ).commit()
    }

    private fun openCategory(catID: Int) {
        val bundle = Bundle()
        bundle.putString("categoryID", catID.toString())
        // A banner has no category title here, so an empty name is passed under the same key
        // onCategorySelected uses.
        bundle.putString("categoryName", "")
        val fragment = CategoryProductsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.frame_container,
            fragment
        ).commit()
    }


}
