/*
 * Shows the saved cart as a vertical list with its total, a minimum-order line and a horizontal
 * row of recommended products, and sends the pay button to sign-in or checkout depending on
 * whether a token is stored. onViewCreated loads the cart from storage once into cartItem. Each
 * quantity handler then changes that same object, calls Constant.calculateCart, redraws the total
 * text and writes the cart back with Constant.saveCart. The cart adapter reports quantity events
 * through onClickListener, and the recommendations adapter reports clicks, favourites and quantity
 * events through the ProductAdapter callbacks. The helpers use requireView, so they only work
 * between onViewCreated and the view's destruction.
 */
package com.zaltetec.kakaw.ui.fragment.cart

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.CartAdapter
import com.zaltetec.kakaw.adapter.ProductAdapter
import com.zaltetec.kakaw.databinding.FragmentCartBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import kotlinx.android.synthetic.main.fragment_cart.view.*

class CartFragment : Fragment(), CartAdapter.OnClickItem, ProductAdapter.OnClickListener {
    private lateinit var mBinding: FragmentCartBinding
    // Both view models are created lazily on first use and scoped to this fragment, not the
    // activity.
    private val viewModel by lazy { ViewModelProvider(this).get(ProductsViewModel::class.java) }
    private val favViewModel by lazy { ViewModelProvider(this).get(FavouritesViewModel::class.java) }
    // Set in onViewCreated and replaced by clearCart; reading it before onViewCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var cartItem: CartItem
    private val productsAdapter = CartAdapter(arrayListOf(), this)
    private val mayBeInterestedProductsAdapter = ProductAdapter(arrayListOf(), 0, this)
    // Overwritten in onViewCreated by the stored selectedCurrency preference, which falls back to
    // this same string, and used in every formatted price.
    private var currency: String = "دك"  // Default currency

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentCartBinding.inflate(inflater, container, false)
        // Runs any pending data-binding work at once, before the root view is handed back.
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Constant.setPageTitle(requireActivity(), getString(R.string.cart))

        // Get cart and shared preferences
        cartItem = Constant.loadCart(requireContext())
        // The non-null assertion relies on getString returning the supplied default when the key
        // is absent.
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!  // Get stored currency

        // Load cart and recommendations
        loadCartData()
        // Recommendations load independently of the cart, and their row is hidden when the server
        // returns no products.
        loadMayBeInterestedData()

        // Handle user login
        val token = Constant.getSharedPreferences(requireContext()).getString("token", "")
        // The token is read once here, so the label and the click choice reflect login state at
        // view creation; a missing or empty token counts as signed out.
        requireView().payNowTV.text = if (token.isNullOrEmpty()) getString(R.string.signIn) else getString(R.string.payNow)

        requireView().payNowTV.setOnClickListener { if (token.isNullOrEmpty()) login() else payNow() }
        requireView().clearCartIV.setOnClickListener { clearCart() }

        // Set minimum order amount
        val orderLimit = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0F)
        // A missing orderLimit preference is shown as 0 in the same currency format as the total.
        requireView().minimumOrderTV.text = Constant.replaceArabicDigits(getString(R.string.f_dk, orderLimit, currency))
    }

    /**
     * User Login
     */
    private fun login() {
        requireActivity().startActivity(Intent(requireContext(), AuthActivity::class.java))
        // Finishing the hosting activity means Back from the sign-in screen does not return to
        // this cart.
        requireActivity().finish()
    }

    /**
     * Proceed to Payment
     */
    private fun payNow() {
        // Notes are written only when the field is non-empty, so an empty field leaves any earlier
        // stored notes as they were.
        if (requireView().orderNotesET.text.isNotEmpty()) {
            cartItem.notes = requireView().orderNotesET.text.toString()
            Constant.saveCart(requireContext(), cartItem)
        }

        Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0F)

        // Checkout replaces this fragment without a back-stack entry, so Back from checkout does
        // not come back to the cart.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, CheckoutFragment()).commit()
    }

    /**
     * Load Cart Data
     */
    private fun loadCartData() {
        requireView().cartItemsRV.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().cartItemsRV.adapter = productsAdapter

        productsAdapter.data.clear()
        productsAdapter.data = cartItem.products
        // The total is recomputed from the products rather than taken from storage, and the cart
        // is saved at the end so the stored total matches the one shown.
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())  // Update total price
        productsAdapter.notifyDataSetChanged()

        // Show correct currency
        requireView().cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.f_dk, cartItem.cart_total, currency))

        Constant.saveCart(requireContext(), cartItem)
    }

    /**
     * Load "You May Be Interested In" Products
     */
    private fun loadMayBeInterestedData() {
        viewModel.getMayBeInterested()
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed; only a
        // response with status true and code 200 changes anything here.
        viewModel.dataInterestedProducts.observe(viewLifecycleOwner) { general ->
            if (general.status && general.code == 200) {
                if (general.data.isNullOrEmpty()) {
                    requireView().recommendedDummy.visibility = View.GONE
                    requireView().rcRecommendedProducts.visibility = View.GONE
                } else {
                    loadMayBeInterestedProducts(ArrayList(general.data))
                }
            }
        }
    }

    /**
     * Update Cart When Quantity Changes
     */
    override fun onClickListener(product: Product, quantityChange: Int, position: Int) {
        // The unit price is priceAfter when it is present, otherwise priceBefore; for example,
        // priceBefore "5.000" with an empty priceAfter gives 5.0. A non-numeric string throws
        // NumberFormatException.
        var price = if (product.priceAfter.isEmpty()) product.priceBefore.toDouble() else product.priceAfter.toDouble()

        // A value other than 1, -1 or 0 skips straight to the shared refresh at the end.
        when (quantityChange) {
            1 -> {
                // The cap is quntaty unless end_offer is set, in which case order_limit applies.
                // With a cap of 3, cartQuantity 3 ignores the increase, while cartQuantity 2
                // becomes 3 and adds one unit price to the total.
                val productLimit = if (product.end_offer.isNullOrEmpty()) product.quntaty else product.order_limit
                if (productLimit > cartItem.products[position].cartQuantity) {
                    cartItem.cart_total += price
                    cartItem.products[position].cartQuantity += 1
                }
            }
            -1 -> {
                cartItem.cart_total -= price
                cartItem.products[position].cartQuantity -= 1
            }
            0 -> {
                // The whole list is redrawn because the rows after the removed one shift; removing
                // the last product pops this fragment off the back stack.
                cartItem.products.removeAt(position)
                Constant.calculateCart(cartItem, requireContext())
                productsAdapter.notifyDataSetChanged()

                requireView().cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.f_dk, cartItem.cart_total, currency))
                Constant.saveCart(requireContext(), cartItem)

                if (cartItem.products.size == 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }

        // Every branch ends here: recalculate, redraw the touched row and the total, persist, then
        // redraw the recommendations.
        Constant.calculateCart(cartItem, requireContext())
        productsAdapter.notifyItemChanged(position)
        requireView().cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.f_dk, cartItem.cart_total, currency))
        Constant.saveCart(requireContext(), cartItem)
        mayBeInterestedProductsAdapter.notifyDataSetChanged()
    }

    /**
     * Load Recommended Products
     */
    private fun loadMayBeInterestedProducts(products: ArrayList<Product>) {
        val data = mayBeInterestedProductsAdapter.data
        data.clear()
        data.addAll(products)
        requireView().rcRecommendedProducts.adapter = mayBeInterestedProductsAdapter
        requireView().rcRecommendedProducts.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Open Product Details
     */
    override fun onProductClick(product: Product) {
        // The product id goes as a string under productID, and the details screen joins the back
        // stack, so Back returns to the cart.
        val bundle = Bundle().apply { putString("productID", product.id.toString()) }
        val detailsFragment = ProductDetailsFragment().apply { arguments = bundle }
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, detailsFragment).commit()
    }

    /**
     * Add/Remove Product from Favourites
     */
    override fun onProductFav(product: Product, setFav: Boolean) {
        if (setFav) {
            favViewModel.addFavourite(product.id)
            // Each tap replaces the earlier tap's observer, so only this request's answer applies.
            favViewModel.dataAddFavourite.observeNext(viewLifecycleOwner) { general ->
                if (general.status && general.code == 200) {
                    // product.fav changes only after the server confirms, and both lists are
                    // redrawn because either may be showing this product.
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                    mayBeInterestedProductsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(requireContext(), general.message, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            favViewModel.removeFavourite(product.id)
            // Removal follows the add path, with the same success check and the server's message
            // shown as a toast on failure.
            favViewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) { general ->
                if (general.status && general.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                    mayBeInterestedProductsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(requireContext(), general.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // A product not yet in the cart is added with quantity 1, whatever quantityChange is. An
    // existing one is adjusted by quantityChange, and a change of 0 removes it. For example, at
    // quantity 2 a change of -1 gives 1, while 0 leaves 2 and then removes the product.
    override fun onChangeQuantity(product: Product, quantityChange: Int) {
        val productIndex = cartItemHasProduct(product)
        if (productIndex == -1) {
            product.cartQuantity = 1
            cartItem.products.add(product)
        } else {
            cartItem.products[productIndex].cartQuantity += quantityChange
        }

        if (quantityChange == 0 && productIndex != -1) {
            cartItem.products.removeAt(productIndex)
        }
        setCartTotal()
        // The whole list is redrawn because adding or removing shifts positions.
        productsAdapter.notifyDataSetChanged()
    }

    /**
     * Update Cart Total
     */
    private fun setCartTotal() {
        Constant.calculateCart(cartItem, requireContext())
        requireView().cartTotalTV.text = Constant.replaceArabicDigits(getString(R.string.f_dk, cartItem.cart_total, currency))
        Constant.saveCart(requireContext(), cartItem)
    }

    /**
     * Check if Product Exists in Cart
     */
    private fun cartItemHasProduct(product: Product): Int {
        // Linear search by id that returns the first matching index, or -1; a duplicate after the
        // first match is never reached.
        val findIndex = fun(items: MutableList<Product>): Int {
            for ((index, item) in items.withIndex()) {
                if (item.id == product.id) {
                    return index
                }
            }
            return -1
        }
        return findIndex(cartItem.products)
    }

    /**
     * Clear Cart
     */
    private fun clearCart() {
        // A fresh cart is seeded with the stored shipping and maximum-weight settings, each 0 when
        // missing. It is then serialised with Gson under cartItem, replacing the saved cart.
        cartItem = CartItem()
        val sharedPreferences = Constant.getSharedPreferences(requireContext())

        cartItem.firstKiloShipping = sharedPreferences.getFloat("shippingPriceFirstKilo", 0F).toDouble()
        cartItem.kiloShippingPrice = sharedPreferences.getFloat("shippingPricePerKiloAfterFirst", 0F).toDouble()
        cartItem.maxOrderWeight = sharedPreferences.getFloat("maximumOrderWeight", 0F).toDouble()

        val cartItemString = Gson().toJson(cartItem)

        Constant.getSharedEditor(requireContext()).putString("cartItem", cartItemString).apply()
        // The screen is left right after clearing, so the emptied list is never redrawn here.
        requireActivity().supportFragmentManager.popBackStack()
    }
}
