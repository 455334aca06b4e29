/*
 * Shows a paged two-column grid of products for one page type, and lets the user open a product,
 * toggle its favourite and change its cart quantity. Product pages flow from
 * ProductsViewModel.dataProducts through an observer into loadProducts, which appends them to the
 * adapter's list and advances page. The scroll listener asks for the next page only after the
 * previous batch has arrived. Cart edits change the cartItem loaded in onViewCreated, then
 * setCartTotal recomputes the total, updates the cart label and saves the cart. Favourite changes
 * go through FavouritesViewModel and set the product's flag only after a successful answer.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ProductGridAdapter
import com.zaltetec.kakaw.databinding.FragmentProductsBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.OnScrollListener
import com.zaltetec.kakaw.util.observeNext

class ProductsFragment : Fragment(), ProductGridAdapter.OnClickListener {
    private val viewModel: ProductsViewModel by lazy { ViewModelProvider(this).get(ProductsViewModel::class.java) }
    private val favViewModel: FavouritesViewModel by lazy { ViewModelProvider(this).get(FavouritesViewModel::class.java) }

    /**
     * Held by the fragment rather than the view, so the products already appended stay in the grid
     * when the view is made again.
     */
    private val productsAdapter = ProductGridAdapter(arrayListOf(), 0, this)
    private lateinit var mBinder: FragmentProductsBinding

    /**
     * page is the next page to request and lastPage the last one requested. Both start at 1, and
     * the first request is made in onViewCreated.
     */
    private var page = 1
    private var isLastPage = false
    private var isLoading = false
    private var lastPage = 1

    private var currency = "دك"
    var pageType = ""

    private lateinit var cartItem: CartItem
    /**
     * Turned off once a delivered batch is the last page the server reports, so scrolling stops
     * asking for more.
     */
    private var loadMore = true

    /** The last answer handled, which LiveData hands again to the observer of a view made anew. */
    private var shownProducts: Any? = null

    private val onScrollListener =
        OnScrollListener(isLoading, isLastPage, 0) {
            // Starting with page 1 and lastPage 1, the first batch raises page to 2, so 2 - 1 == 1
            // and a scroll requests page 2 and sets lastPage to 2. Until that batch arrives, page
            // stays 2 and 2 != 3 - 1, so repeated scroll events request nothing.
            if (loadMore && (lastPage == page - 1)) {
                viewModel.getProducts(page, pageType)
                lastPage = page
                isScrolling = false
            }
        }
    private var isScrolling = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinder = FragmentProductsBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must supply both pageType and pageTitle arguments; the !! throws if either is
        // missing.
        pageType = arguments?.getString("pageType")!!
        val pageTitle = arguments?.getString("pageTitle")!!
        Constant.setPageTitle(requireActivity(), pageTitle)

        cartItem = Constant.loadCart(requireContext())
        // Read again each time the view is created, so a currency changed elsewhere shows up on
        // return. The default matches the field's initial value.
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!
        requireView().findViewById<RecyclerView>(R.id.productsRV).apply {
            addOnScrollListener(onScrollListener)
            adapter = productsAdapter
            layoutManager = GridLayoutManager(requireContext(), 2)
        }

        // The first page is requested before the observer is attached, and a later result is still
        // delivered to it. A view made again on Back keeps the list and its paging: nothing is
        // requested again, and an answer already handled is not added a second time.
        if (page == 1) {
            shownProducts = viewModel.dataProducts.value
            viewModel.getProducts(page, pageType)
        }
        viewModel.dataProducts.observe(viewLifecycleOwner) {
            if (it === shownProducts) return@observe
            shownProducts = it
            // Only answers with status set and code 200 are appended; any other answer is dropped
            // without a message.
            if (it.status && it.code == 200)
                if (it.data!!.data != null) {
                    // page still holds the number of the batch being delivered, because the
                    // increment happens later in loadProducts. If it is the last reported page,
                    // further scroll loads stop.
                    if (page >= it.data.pages)
                        loadMore = false
                    loadProducts(ArrayList(it.data.data))
                }
        }

        (requireActivity() as MainActivity).fixMenuItems()
    }

    override fun onProductClick(product: Product) {
        val bundle = Bundle()
        bundle.putString("productID", product.id.toString())
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        // The details screen replaces this one on the back stack, so Back rebuilds this view, and
        // the page guard above keeps it from reloading.
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.frame_container, fragment).commit()
    }

    override fun onProductFav(product: Product, setFav: Boolean) {
        if (setFav) {
            favViewModel.addFavourite(product.id)
            // The flag is set and the grid redrawn only on a successful answer; otherwise the
            // server's message is shown and the flag keeps its old value.
            favViewModel.dataAddFavourite.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            }
        } else {
            favViewModel.removeFavourite(product.id)
            favViewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onChangeQuantity(product: Product, quantityChange: Int) {
        val cartItemIndex = cartItemHasProduct(product)
        if (cartItemIndex != -1) {
            // An existing entry gets the change added, so a quantity of 3 with a change of -1
            // becomes 2.
            cartItem.products[cartItemIndex].cartQuantity = cartItem.products[cartItemIndex].cartQuantity + quantityChange
        } else {
            // A product not yet in the cart enters with quantity 1, whatever change was passed.
            product.cartQuantity = 1
            cartItem.products.add(product)
        }
        // A change of 0 removes the entry found at cartItemIndex.
        if (quantityChange == 0) {
            cartItem.products.removeAt(cartItemIndex)
        }
        setCartTotal()
    }

    /**
     * Linear search by id. It returns the index of the first match, or -1 when the product is not
     * in the cart.
     */
    private fun cartItemHasProduct(product: Product): Int {
        var index = 0
        cartItem.products.forEach {
            if (it.id == product.id) return index
            index++
        }
        return -1
    }

    private fun setCartTotal() {
        val countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        val orderLimit = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0F)
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        // A positive total is shown with the cart icon. Otherwise the label shows a hint with no
        // icon: the minimum order amount when countryID is 3, and the maximum order weight for any
        // other country.
        if (cartItem.cart_total > 0) {
            requireView().findViewById<TextView>(R.id.cartTotalTV).text = Constant.replaceArabicDigits(
                getString(R.string.cartTotal, cartItem.cart_total, currency)
            )
            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0)
        } else {
            if (countryID == 3) {
                requireView().findViewById<TextView>(R.id.cartTotalTV).text =
                    Constant.replaceArabicDigits(getString(R.string.minimumOrder, orderLimit, currency))
            } else {
                val maxWeight = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0F)
                requireView().findViewById<TextView>(R.id.cartTotalTV).text = getString(R.string.maxOrderWeight, maxWeight)
            }

            requireView().findViewById<TextView>(R.id.cartTotalTV)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Saved after every change, so the stored cart always matches what the label shows.
        Constant.saveCart(requireContext(), cartItem)
    }

    private fun loadProducts(products: ArrayList<Product>) {
        productsAdapter.data.apply {
            Log.v("productsSize", " = ${products.size}")
            addAll(products)
            productsAdapter.notifyDataSetChanged()
            // Raised only after the batch is appended, so page always names the next page to
            // request and the scroll guard sees lastPage == page - 1.
            page++
        }
    }

}
