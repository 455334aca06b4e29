/*
 * Shows the user's favourite products in a two-column grid, with a cart-total bar under it that
 * can be tapped. When the view is created it loads the saved cart and currency preference,
 * registers an observer and asks FavouritesViewModel for favourites; the paginated reply replaces
 * the adapter's list. Adapter callbacks drive everything else: a tap opens product details, a
 * heart toggle calls add or remove on the view model, and a quantity change edits the in-memory
 * cartItem. Each cart edit ends in setCartTotal, which recomputes the total, shows it and writes
 * the cart back to storage.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ProductGridAdapter
import com.zaltetec.kakaw.databinding.FragmentFavoritesBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext

class FavouritesFragment : Fragment(), ProductGridAdapter.OnClickListener {
    /**
     * Created lazily with this fragment as the ViewModelProvider owner, so it is scoped to the
     * fragment rather than the activity.
     */
    private val viewModel: FavouritesViewModel by lazy { ViewModelProvider(this)[FavouritesViewModel::class.java] }
    private val productsViewModel: ProductsViewModel by lazy { ViewModelProvider(this)[ProductsViewModel::class.java] }

    private lateinit var mBinder: FragmentFavoritesBinding

    /**
     * Starts with an empty list that the favourites observer fills in place; the fragment itself
     * receives the click, favourite and quantity callbacks.
     */
    private val productsAdapter = ProductGridAdapter(ArrayList(), 0, this)
    /**
     * Assigned in onViewCreated; onChangeQuantity and setCartTotal both read it, so neither may
     * run before that.
     */
    private lateinit var cartItem: CartItem

    /**
     * Built in initObserver, which must run before loadFavourites attaches it.
     */
    private lateinit var favouritesObserver: Observer<FullGeneral<PaginationResponse<List<Product>>>>

    /**
     * Default currency label, replaced by the saved "selectedCurrency" preference once the view
     * exists.
     */
    private var currency = "\u062f\u0643"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinder = FragmentFavoritesBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()

        container?.removeAllViews()
        
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Constant.setPageTitle(requireActivity(), getString(R.string.favourites))

        val rv: RecyclerView = requireView().findViewById(R.id.rcDataFav)
        cartItem = Constant.loadCart(requireContext())

        // Uses the same default as the field when no currency has been saved.
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "\u062f\u0643")!!

        rv.adapter = productsAdapter
        rv.layoutManager = GridLayoutManager(requireContext(), 2)

        initObserver()
        loadFavourites()

        // The bar is filled before its listener is set; a tap opens the cart only while the total
        // is positive, so an empty cart ignores taps.
        setCartTotal()
        (requireView().findViewById(R.id.cartTotalTV) as TextView).setOnClickListener {
            val fragment = CartFragment()
            if (cartItem.cart_total > 0.0) {
                val ft = requireActivity().supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.replace(R.id.frame_container, fragment).commit()
            }
        }
    }

    private fun initObserver() {
        // A reply is used only when status is true and code is 200, and a null data list leaves
        // the grid unchanged; otherwise the whole list is replaced and redrawn.
        favouritesObserver = Observer {
            if (it.status) {
                if (it.code == 200) {
                    if (it.data!!.data != null) {
                        productsAdapter.data.clear()
                        productsAdapter.data.addAll(it.data!!.data!!)
                        productsAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun loadFavourites() {
        // The request is sent before the observer is attached; tying it to viewLifecycleOwner
        // stops delivery once the view is destroyed.
        viewModel.getFavourites()
        viewModel.dataFavourites.observe(viewLifecycleOwner, favouritesObserver)
    }

    override fun onProductClick(product: Product) {
        val bundle = Bundle()
        // The id travels as a string under the "productID" key.
        bundle.putString("productID", product.id.toString())

        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle

        // Replacing frame_container while adding to the back stack lets Back return to this list.
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.addToBackStack(null)
        ft.replace(R.id.frame_container, fragment).commit()
    }

    override fun onProductFav(product: Product, setFav: Boolean) {
        if (setFav) {
            // product.fav changes only after a 200 reply; any other code or a false status shows
            // the server message and leaves the flag as it was.
            viewModel.addFavourite(product.id)
            viewModel.dataAddFavourite.observeNext(viewLifecycleOwner) {
                if (it.status) {
                    if (it.code == 200) {
                        product.fav = setFav
                        productsAdapter.notifyDataSetChanged()
                    } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            }
        } else {
            viewModel.removeFavourite(product.id)
            viewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) {
                if (it.status) {
                    if (it.code == 200) {
                        product.fav = setFav
                        productsAdapter.notifyDataSetChanged()
                    } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                } else Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onChangeQuantity(product: Product, quantityChange: Int) {
        // Example: a product not yet in the cart gives -1 and is added with quantity 1 whatever
        // quantityChange is; one at index 2 with quantity 3 and a change of -1 ends at quantity 2.
        val index = cartItemHasProduct(product)
        when (index) {
            -1 -> {
                product.cartQuantity = 1
                cartItem.products.add(product)
            }

            else -> cartItem.products[index].cartQuantity = cartItem.products[index].cartQuantity + quantityChange
        }

        // A zero change removes the product at its previously found position
        if (quantityChange == 0) cartItem.products.removeAt(index)
        setCartTotal()
    }

    /**
     * Linear search by id that returns the first matching position, or -1 when there is none.
     */
    private fun cartItemHasProduct(product: Product): Int {
        for ((index, productItem) in cartItem.products.withIndex())
            if (productItem.id == product.id) return index

        return -1
    }

    private fun setCartTotal() {
        // Defaults: countryID 3 and 0.0 for both limits.
        val countryId = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        val minOrder = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit",0.0f)
        val minWeight = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0.0f)

        // The total is recalculated from the full cart on every call, not adjusted step by step.
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())

        // A positive total shows the amount and currency with the cart icon. Otherwise the text
        // depends on countryId: 3 shows the minimum order with currency, any other value shows the
        // maximum weight, and the icon is cleared in both cases.
        if (cartItem.cart_total > 0.0) {
            (requireView().findViewById(R.id.cartTotalTV) as TextView).text =
                Constant.replaceArabicDigits(
                    getString(R.string.cartTotal, cartItem.cart_total, currency)
                )
            (requireView().findViewById(R.id.cartTotalTV) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_cart, 0, 0, 0
            )
        } else {
            if(countryId==3){
                (requireView().findViewById(R.id.cartTotalTV) as TextView).text =
                    Constant.replaceArabicDigits(getString(R.string.minimumOrder, minOrder, currency))
            }else{
                (requireView().findViewById(R.id.cartTotalTV) as TextView).text =
                    getString(R.string.maxOrderWeight,minWeight)
            }
            (requireView().findViewById(R.id.cartTotalTV) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
        }

        // The cart is saved on every call, including the first one from onViewCreated when nothing
        // has changed.
        Constant.saveCart(requireContext(), cartItem)
    }
}
