/*
 * Shows one product, given as the "productID" argument: its images in a slider, its name, its
 * price (the old price struck through while an offer price is set) and the cart stepper with the
 * same limits as the product lists. "catID" (and "subID") are passed only from the category
 * products screen, which opens this screen without a back stack entry; with a catID, "continue
 * shopping" rebuilds that category's screen instead of popping the back stack.
 */
package com.zaltetec.kakaw.ui.fragment.product

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ImageSliderAdapter
import com.zaltetec.kakaw.databinding.FragmentProductDetailsBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.product.ProductDetails
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant

class ProductDetailsFragment : Fragment(), ImageSliderAdapter.BannerClicked {

    private lateinit var mBinding: FragmentProductDetailsBinding
    private val viewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    private lateinit var cartItem: CartItem

    /**
     * The cart line of this product, built from the loaded details.
     */
    private lateinit var product: Product

    private var currency = "دك"
    private var catID: String? = null

    /**
     * The quantity of this product in the cart, as the stepper shows it.
     */
    private var quantity = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentProductDetailsBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val productID = arguments?.getString("productID") ?: ""
        catID = arguments?.getString("catID")
        cartItem = Constant.loadCart(requireContext())
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!

        // Nothing is shown for the cart until the product has loaded.
        mBinding.addToCart.visibility = View.GONE
        mBinding.quantityLayout.visibility = View.GONE
        mBinding.shoppingBtnsLayout.visibility = View.GONE

        mBinding.continueShoppingBtn.setOnClickListener {
            continueShopping()
        }
        mBinding.goToCartBtn.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_container, CartFragment()).commit()
        }

        viewModel.dataProductDetails.observe(viewLifecycleOwner) { general ->
            val details = general.data
            if (general.status && general.code == 200 && details != null) {
                showProduct(details)
            } else {
                Toast.makeText(
                    requireContext(),
                    general.message ?: getString(R.string.something_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        viewModel.getProductDetails(productID)
    }

    private fun showProduct(details: ProductDetails) {
        product = Product(
            id = details.id,
            title = details.title,
            image = details.image,
            priceBefore = details.priceBefore,
            priceAfter = details.priceAfter,
            weight = details.weight,
            quntaty = details.quntaty,
            order_limit = details.order_limit,
            end_offer = details.end_offer,
            fav = details.fav
        )

        Constant.setPageTitle(requireActivity(), details.title)

        // The slider shows the product's images; the main image stands in when there are none.
        val sliderAdapter = ImageSliderAdapter(requireContext(), this)
        val images = if (details.images.isEmpty()) listOf(details.image) else details.images
        for (image in images) {
            sliderAdapter.addItem(Banner(0, "", image, 0, null, null, 0))
        }
        mBinding.productImagesIS.setSliderAdapter(sliderAdapter)
        mBinding.productImagesIS.startAutoCycle()

        mBinding.productNameTV.text = details.title
        // An empty priceAfter means no discount; otherwise priceBefore is struck through and
        // priceAfter is shown in red.
        if (details.priceAfter.isEmpty()) {
            mBinding.productPriceTV.text = getString(R.string.s_dk, details.priceBefore, currency)
            mBinding.productPriceTV.setTextColor(resources.getColor(R.color.black))
            mBinding.productOldPriceTV.visibility = View.GONE
        } else {
            mBinding.productOldPriceTV.visibility = View.VISIBLE
            mBinding.productOldPriceTV.text = getString(R.string.s_dk, details.priceBefore, currency)
            mBinding.productOldPriceTV.paintFlags =
                mBinding.productOldPriceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            mBinding.productPriceTV.text = getString(R.string.s_dk, details.priceAfter, currency)
            mBinding.productPriceTV.setTextColor(resources.getColor(R.color.red))
        }

        mBinding.shareProductIV.setOnClickListener {
            shareProduct(details.title)
        }

        setupCartButtons()
    }

    /**
     * The stepper of the product lists (ProductAdapter): "add" puts one in the cart, "+" stops at
     * order_limit for an offer (end_offer set) and at the stock quntaty otherwise, "-" is shown
     * from 2 up and "remove" at 1. A product out of stock shows "sold out" and cannot be added.
     */
    private fun setupCartButtons() {
        quantity = getQuantityFromCart()

        if (product.quntaty == 0) {
            mBinding.addToCart.setBackgroundResource(R.drawable.text_background)
            mBinding.addToCart.text = getString(R.string.sold_out)
            mBinding.addToCart.setTextColor(resources.getColor(R.color.grey))
            mBinding.addToCart.setOnClickListener(null)
        } else {
            mBinding.addToCart.setBackgroundResource(R.drawable.primary_border)
            mBinding.addToCart.text = getString(R.string.add_to_cart)
            mBinding.addToCart.setTextColor(resources.getColor(R.color.colorPrimary))
            mBinding.addToCart.setOnClickListener {
                quantity = 1
                onChangeQuantity(1)
                showQuantity()
            }
        }

        mBinding.btnIncrease.setOnClickListener {
            // Offer products are capped by the order limit, others by the stock
            val limit = if (!product.end_offer.isNullOrEmpty()) product.order_limit else product.quntaty
            if (quantity < limit) {
                quantity++
                onChangeQuantity(1)
                showQuantity()
            }
        }
        mBinding.btnDecrease.setOnClickListener {
            if (quantity > 1) {
                quantity--
                onChangeQuantity(-1)
                showQuantity()
            }
        }
        mBinding.btnRemove.setOnClickListener {
            quantity = 0
            onChangeQuantity(0)
            showQuantity()
        }

        showQuantity()
    }

    private fun showQuantity() {
        if (quantity > 0) {
            mBinding.addToCart.visibility = View.GONE
            mBinding.quantityLayout.visibility = View.VISIBLE
            mBinding.shoppingBtnsLayout.visibility = View.VISIBLE
            // Pads to two digits, so 3 shows as "03" and 12 as "12".
            mBinding.txtQuantity.text = if (quantity < 10) "0$quantity" else quantity.toString()
            if (quantity == 1) {
                mBinding.btnDecrease.visibility = View.GONE
                mBinding.btnRemove.visibility = View.VISIBLE
            } else {
                mBinding.btnDecrease.visibility = View.VISIBLE
                mBinding.btnRemove.visibility = View.GONE
            }
        } else {
            mBinding.addToCart.visibility = View.VISIBLE
            mBinding.quantityLayout.visibility = View.GONE
            mBinding.shoppingBtnsLayout.visibility = View.GONE
        }
    }

    /**
     * As the product lists do it: a change is added to the cart line's quantity, a product not yet
     * in the cart is added with quantity 1, and 0 removes the line. The total is then recomputed
     * and the cart saved.
     */
    private fun onChangeQuantity(quantityChange: Int) {
        val index = cartItem.products.indexOfFirst { it.id == product.id }
        if (quantityChange == 0) {
            if (index != -1) {
                cartItem.products.removeAt(index)
            }
        } else if (index != -1) {
            cartItem.products[index].cartQuantity = cartItem.products[index].cartQuantity + quantityChange
        } else {
            product.cartQuantity = 1
            cartItem.products.add(product)
        }

        cartItem.cart_total = Constant.calculateCart(cartItem, requireContext())
        Constant.saveCart(requireContext(), cartItem)
    }

    private fun getQuantityFromCart(): Int {
        for (item in cartItem.products) {
            if (item.id == product.id) {
                return item.cartQuantity
            }
        }
        return 0
    }

    /**
     * Back to where the user came from: the category's products when this screen was opened from
     * them (no back stack entry was made then), otherwise the previous screen.
     */
    private fun continueShopping() {
        if (!catID.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString("categoryID", catID)
            val fragment = CategoryProductsFragment()
            fragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun shareProduct(title: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, title)
        startActivity(Intent.createChooser(intent, title))
    }

    /**
     * The slider's pages are the product's own images and lead nowhere.
     */
    override fun OnBannerClicked(banner: Banner?) {
    }
}
