/*
 * Shows a two-column grid of products passed in through the "products" argument, and lets the user
 * open a product, toggle its favourite state or change its cart quantity. The cart is loaded from
 * Constant when the view is created and kept in cartItem. Each adapter callback changes it, then
 * setCartTotal recomputes the total, refreshes the label and saves the cart back. A favourite
 * change goes through FavouritesViewModel and updates the product only after a successful
 * response. Tapping the label opens CartFragment when the total is above zero.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.os.Bundle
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
import com.zaltetec.kakaw.databinding.FragmentBannerProductsBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.FavouritesViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext

class BannerProductsFragment : Fragment(), ProductGridAdapter.OnClickListener {

    /**
     * Created lazily on first use and scoped to this fragment, so no ViewModel is requested while
     * the fragment is being constructed.
     */
    private val viewModel: FavouritesViewModel by lazy {
        ViewModelProvider(this).get(FavouritesViewModel::class.java)
    }

    /**
     * Starts empty, and initData fills its list from the fragment arguments; this fragment
     * receives its click, favourite and quantity callbacks.
     */
    private val productsAdapter = ProductGridAdapter(ArrayList(), 0, this)
    /**
     * Assigned in onViewCreated; any callback or setCartTotal call before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var cartItem: CartItem

    /**
     * Fallback label only, replaced by the "selectedCurrency" preference in onViewCreated.
     */
    private var currency: String = "دك"

    private lateinit var mBinder: FragmentBannerProductsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinder = FragmentBannerProductsBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()
        // Empties the container before this fragment's root view is returned.
        container?.removeAllViews()
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Constant.setPageTitle(requireActivity(), getString(R.string.favourites))
        cartItem = Constant.loadCart(requireContext())
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!

        val rc = requireView().findViewById<RecyclerView>(R.id.rcDataFav)
        rc.apply {
            adapter = productsAdapter
            layoutManager = GridLayoutManager(requireContext(), 2)
        }

        // Both calls must come after cartItem is loaded, because setCartTotal reads and saves it.
        initData()
        setCartTotal()
        requireView().findViewById<TextView>(R.id.cartTotalTV).setOnClickListener {
            // With an empty cart the tap does nothing, since the label then shows a limit message
            // instead of a total.
            if(cartItem.cart_total > 0){
                requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.frame_container, CartFragment()).commit()
            }
        }
    }

    private fun initData(){
        val array: java.util.ArrayList<Product>? = arguments?.getParcelableArrayList("products")
        // A missing or empty list leaves the adapter's current data as it is.
        if (array?.isNotEmpty() == true) {
            productsAdapter.data.clear()
            productsAdapter.data.addAll(array)
            productsAdapter.notifyDataSetChanged()
        }
    }

    override fun onProductClick(product: Product) {
        val args = Bundle().apply {
            // The product id is passed as a string under "productID".
            putString("productID", product.id.toString())
        }

        val productFragment = ProductDetailsFragment()
        productFragment.arguments = args
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.frame_container, productFragment).commit()
    }

    override fun onProductFav(product: Product, setFav: Boolean) {
        if(setFav){
            viewModel.addFavourite(product.id)
            // The product's fav flag changes only when the response has status true and code 200;
            // otherwise the server message is shown and the product is left unchanged.
            viewModel.dataAddFavourite.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    product.fav = setFav
                    productsAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            viewModel.removeFavourite(product.id)
            viewModel.dataRemoveFavourite.observeNext(viewLifecycleOwner) {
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
        // A product not yet in the cart is added with quantity 1, whatever the change. An existing
        // entry is adjusted by the change, so quantity 2 with +1 becomes 3.
        val index: Int = cartItemHasProduct(product)
        if (index == -1) {
            product.cartQuantity = 1
            cartItem.products.add(product)
        } else {
            val cartProduct: Product = cartItem.products[index]
            cartProduct.cartQuantity += quantityChange
        }

        // A zero change removes the entry at the index found above.
        if(quantityChange == 0){
            cartItem.products.removeAt(index)
        }

        setCartTotal()
    }

    /**
     * Scans the cart by product id and returns the first matching index, or -1.
     */
    private fun cartItemHasProduct(product: Product): Int {
        for ((i, p) in cartItem.products.withIndex()) {
            if (p.id == product.id){
                return i
            }
        }
        return -1
    }

    private fun setCartTotal(){
        // When the keys are missing, these defaults give country 3 and limits of 0.
        val countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        val orderTotalLimit = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0.0f)
        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        if (cartItem.cart_total > 0){
            // The total and currency fill the cartTotal string, then replaceArabicDigits rewrites
            // the digits.
            requireView().findViewById<TextView>(R.id.cartTotalTV).text = Constant.replaceArabicDigits(getString(R.string.cartTotal, cartItem.cart_total, currency))
            requireView().findViewById<TextView>(R.id.cartTotalTV).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cart, 0, 0, 0)
        }else{
            // Country 3 shows the minimum order total, other countries the maximum order weight
            if (countryID == 3){
                requireView().findViewById<TextView>(R.id.cartTotalTV).text = Constant.replaceArabicDigits(getString(R.string.minimumOrder, orderTotalLimit, currency))
            }else{
                val orderWeightLimit = Constant.getSharedPreferences(requireContext()).getFloat("maximumOrderWeight", 0.0f)
                requireView().findViewById<TextView>(R.id.cartTotalTV).text = getString(R.string.maxOrderWeight, orderWeightLimit)
            }
            requireView().findViewById<TextView>(R.id.cartTotalTV).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Saved on every call, including the first display, so the stored cart_total matches the
        // value calculateCart just returned.
        Constant.saveCart(requireContext(), cartItem)
    }
}
