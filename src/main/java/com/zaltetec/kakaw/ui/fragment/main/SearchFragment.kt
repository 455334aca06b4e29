/*
 * Shows paged product search results in a two-column grid, with autocomplete suggestions,
 * favourite toggles and cart quantity changes. onViewCreated reads the term from the arguments,
 * requests page 1 through ProductsViewModel and appends each answered page to the adapter.
 * Scrolling asks for the next page while the last answer left more pages. A new search resets the
 * paging counters and empties the grid before asking again. Cart edits change the CartItem loaded
 * from Constant and save it back, and product taps swap in ProductDetailsFragment on the back
 * stack.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ProductGridAdapter
import com.zaltetec.kakaw.adapter.QuickSearchAdapter
import com.zaltetec.kakaw.databinding.FragmentSearchBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.OnScrollListener
import com.zaltetec.kakaw.util.observeNext

class SearchFragment :Fragment(),ProductGridAdapter.OnClickListener {


    private lateinit var mBinder: FragmentSearchBinding
    /**
     * Both view models are scoped to this fragment, not to its view, so their LiveData values
     * outlive a view that is destroyed and made again while the fragment waits on the back stack.
     */
    private val viewModel: ProductsViewModel by lazy { ViewModelProvider(this)[ProductsViewModel::class.java] }
    private val favViewModel: FavouritesViewModel by lazy { ViewModelProvider(this)[FavouritesViewModel::class.java] }
    /**
     * Made once with the fragment, so its list of loaded products survives the view being rebuilt;
     * loadProducts appends to it and search empties it.
     */
    private val productsAdapter = ProductGridAdapter(ArrayList(), 0, this)
    private lateinit var cartItem: CartItem


    /**
     * Read from the arguments in onViewCreated and replaced by search; every page request sends
     * it.
     */
    var searchTerm: String = ""
    /**
     * Only backHandling reads it: a non-empty value sends Back to that category instead of home.
     */
    var categoryID: String? = ""

    // Pagination Config
    private var isLoading = false
    private var isLastPage = false
    private var isScrolling = false
    /**
     * page is the next page to ask for once an answer has arrived, and lastPage is the page last
     * requested, so lastPage == page - 1 means no request is still waiting.
     */
    private var page = 1
    private var lastPage = 1
    /**
     * Turned off once an answer reports the last page, and turned on again only by search.
     */
    private var loadMore = true

    /** The last answer handled, which LiveData hands again to the observer of a view made anew. */
    private var shownProducts: Any? = null

    private val onScrollListener =
        OnScrollListener(isLoading, isLastPage, 0) {
            // Worked example: page 1 is answered and page becomes 2, so 1 == 2 - 1 lets page 2 be
            // requested and sets lastPage to 2. Further scroll events then fail the check until
            // page 2's answer raises page to 3, so no page is requested twice.
            if (loadMore && lastPage == page - 1 ) {
                viewModel.getProducts(page, "0", searchTerm)
                lastPage = page
                isScrolling = false
            }
        }

    //---------Life Cycle Methods----------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinder = FragmentSearchBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Receiving Arguments
        val arguments = arguments
        // The searchTerm argument must be present, since a missing one throws here; a missing
        // categoryID just leaves null.
        searchTerm = arguments?.getString("searchTerm")!!
        categoryID = arguments?.getString("categoryID")

        Constant.setPageTitle(requireActivity(), searchTerm)

        // Loaded on each view creation, so cart edits work on the copy that setCartTotal saved
        // most recently.
        cartItem = Constant.loadCart(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rvProducts).addOnScrollListener(onScrollListener)
        requireView().findViewById<RecyclerView>(R.id.rvProducts).adapter = productsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvProducts).layoutManager = GridLayoutManager(requireContext(), 2)

        // The first page is requested before the observer is attached. This works because LiveData
        // delivers its latest value to an observer when it is added. A view made again on Back
        // keeps the list and its paging: nothing is requested again, and an answer already handled
        // is not added a second time.
        if (page == 1) {
            shownProducts = viewModel.dataProducts.value
            viewModel.getProducts(page, "0", searchTerm)
        }
        viewModel.dataProducts.observe(viewLifecycleOwner) {
            if (it === shownProducts) return@observe
            shownProducts = it
            // Only a successful answer with code 200 and a non-null list is shown. Any other
            // answer is dropped without a message and does not advance page, so the scroll check
            // also stops asking for more.
            if (it.status && it.code == 200) {
                if (it.data!!.data != null) {
                    // page still holds the number just requested, so the last reported page turns
                    // loadMore off for every later scroll.
                    if (page >= it.data.pages) {
                        loadMore = false
                    }
                    // loadProducts then raises page by one, for example from 3 to 4 after the last
                    // of 3 pages.
                    loadProducts(ArrayList(it.data.data))
                }
            }
        }

        // initViews runs after the observer is attached and calls handleQuickSearch, which adds a
        // second observer for suggestions.
        initViews()
    }

    //---------Setups----------
    private fun initViews() {

        requireView().findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            search()
        }
        // Returning false leaves the editor action unconsumed, so the keyboard's own handling of
        // it still runs after search.
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            false
        }

        // This is one of two watchers on the field, and it only shows the clear icon while text is
        // present; handleQuickSearch adds the watcher that fetches suggestions.
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.imgClear).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
                }
            }
        })

        // Clearing the text fires both watchers with empty text, which hides the clear icon and
        // sends no suggestion request.
        requireView().findViewById<ImageView>(R.id.imgClear).setOnClickListener { requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("") }

        // Hide Keyboard
        val view: View? = requireActivity().currentFocus
        // With no focused view there is no window token and nothing to hide.
        if (view != null) {
            val imm: InputMethodManager? = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        (requireActivity() as MainActivity).fixMenuItems()

        handleQuickSearch()

    }

    private fun handleQuickSearch() {
        // The adapter keeps this same list, so the observer below refills it in place and only
        // needs notifyDataSetChanged to refresh the dropdown.
        val lst: MutableList<Product> = ArrayList<Product>()

        //Custom adapter for the AutoCompleteTextView
        val adapter: QuickSearchAdapter = QuickSearchAdapter(requireContext(), lst)

        viewModel.dataQuickSearch.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.status && it.code == 200) {
                    if (it.data?.data != null) {
                        lst.clear()
                        lst.addAll(it.data!!.data!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setAdapter(adapter)

        //Set listeners on views
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, s: Int, c: Int, a: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text != null) {
                    if (text.isNotEmpty()) {
                        // Every non-empty change of the text sends a request, and the
                        // dataQuickSearch observer shows each answer as it arrives.
                        viewModel.quickSearch(text.toString())
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // A chosen suggestion opens its product and clears the field, so the old text is not left
        // behind in the dropdown.
        requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setOnItemClickListener { parent, view, position, id ->
            val product = adapter.getItem(position)
            if (product != null) {
                openProduct(product)
                requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
            }
        }
    }

    private fun search() {
        // Empty text only shows a toast; the keyboard is still hidden and the menu items fixed
        // below in either case.
        if (requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.fill_search_field),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            searchTerm = requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).text.toString()
            // Kept as the argument too, so a view made again on Back goes on with this term.
            arguments?.putString("searchTerm", searchTerm)

            requireView().findViewById<AutoCompleteTextView>(R.id.edSearch).setText("")
            Constant.setPageTitle(requireActivity(), searchTerm)

            // Paging starts over: with page and lastPage both 1, the scroll check fails until page
            // 1 is answered.
            page = 1
            lastPage = 1
            loadMore = true
            // The grid is emptied at once, so it binds no position of the old results while the
            // new ones are on their way.
            productsAdapter.data.clear()
            productsAdapter.notifyDataSetChanged()
            viewModel.getProducts(page, "0", searchTerm)
        }

        // Hide Keyboard
        val view: View? = requireActivity().currentFocus
        if (view != null) {
            val imm: InputMethodManager? = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        (requireActivity() as MainActivity).fixMenuItems()

    }

    override fun onProductClick(product: Product) {
        openProduct(product)
    }

    private fun openProduct(product: Product) {
        val bundle = Bundle()
        // The id is sent as a string under productID. The transaction joins the back stack, so
        // Back returns to this fragment and its view is made again.
        bundle.putString("productID", product.id.toString())
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, fragment).commit()
    }

    override fun onProductFav(product: Product, setFav: Boolean) {
        if (setFav) {
            favViewModel.addFavourite(product.id)
            // Each toggle replaces the earlier toggle's observer, and only this request's answer
            // sets fav on the captured product.
            favViewModel.dataAddFavourite.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    // fav is set on the product object that the adapter holds, so redrawing the
                    // grid shows the new state; on failure fav stays unchanged and the server
                    // message is shown.
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            favViewModel.removeFavourite(product.id)
            favViewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onChangeQuantity(product: Product, quantityChange: Int) {
        // This is the index of the product's cart entry, or -1 when the cart has none.
        val hasProduct = cartItemHasProduct(product)

        // A product new to the cart starts at quantity 1 whatever quantityChange is. For one
        // already there, quantityChange is added, so 2 with +1 becomes 3.
        if (hasProduct == -1) {
            product.cartQuantity = 1
            cartItem.products!!.add(product)
        } else {
            cartItem.products!!.get(hasProduct).cartQuantity += quantityChange
        }

        // A change of 0 removes the product's entry at the index found above.
        if (quantityChange == 0) {
            cartItem.products!!.removeAt(hasProduct)
        }

        setCartTotal()
    }

    /**
     * A linear scan that matches by id and returns the first match, so with duplicate ids the
     * later entries are never reached.
     */
    private fun cartItemHasProduct(product: Product): Int {
        cartItem.products!!.forEachIndexed { index, cartProduct ->
            if (cartProduct.id == product.id) {
                return index
            }
        }
        return -1
    }

    private fun setCartTotal() {
        // The total is recalculated before saving, so the stored cart carries a total that matches
        // its products.
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        Constant.saveCart(requireContext(), cartItem)
    }

    private fun loadProducts(products: ArrayList<Product>) {
        Log.v("productsSize", " = ${products.size}")
        // Appends rather than replaces, since each answer is one further page; page then points at
        // the next page to request.
        productsAdapter.data.addAll(products)
        productsAdapter.notifyDataSetChanged()
        page++
    }

    /**
     * Replaces this fragment without adding to the back stack. It goes to CategoryProductsFragment
     * for categoryID when that is set, and to HomeFragment otherwise.
     */
    fun backHandling() {
        if (!categoryID.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString("categoryID", categoryID)
            val fragment = CategoryProductsFragment()
            fragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit()
        } else {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, HomeFragment()).commit()
        }
    }

}
