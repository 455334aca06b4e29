/*
 * Shows a list of product cards, each with its price, a low-stock hint, a cart quantity stepper
 * and a favourite toggle. Each bind reads the saved currency, the token and the product's current
 * cart quantity. It then sets every view state, because a reused holder keeps whatever the
 * previous product left. Taps update the card's views directly and report the change through
 * OnClickListener. The cart itself is not written here. getItemCount can cap how many cards show.
 */
package com.zaltetec.kakaw.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemDesignHomeProductBinding
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.util.Constant
import com.makeramen.roundedimageview.RoundedImageView

/**
 * A limit of 0 means show every product, and any other value caps the count (see getItemCount).
 */
class ProductAdapter(
    val data: ArrayList<Product>,
    val limit: Int,
    var onClickListener: OnClickListener
) : RecyclerView.Adapter<ProductAdapter.MealViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealViewHolder {
        // The binding is inflated as a generic ViewDataBinding, and MealViewHolder casts it to
        // ItemDesignHomeProductBinding, so the layout must produce that binding class.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_design_home_product,
            parent,
            false
        )
        return MealViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MealViewHolder, position: Int) {
        val product = data[position]
        with(holder.itemView) {

            val selectedCurrency = Constant.getSharedPreferences(context)
                .getString("selectedCurrency", "دك")!!
            // The token only decides whether the favourite button is shown.
            val token =
                Constant.getSharedPreferences(context)
                    .getString("token", "")!!

            // This local count is captured by all the click lambdas below, so it is the card's
            // working quantity between binds. A later rebind reads it again from the saved cart.
            var quantity = getQuantityFromCart(context, product)

            Constant.setImage(
                context,
                product.image,
                findViewById<ImageView>(R.id.productImageIV),
                R.drawable.app_logo
            )
            findViewById<TextView>(R.id.productNameTV).text = product.title
            // An empty priceAfter means no discount, so priceBefore is shown in black and the
            // struck-through view is hidden. Otherwise priceBefore is struck through and
            // priceAfter is shown in red.
            if (product.priceAfter.isEmpty()) {
                findViewById<TextView>(R.id.productPriceTV).text =
                    context.getString(R.string.s_dk, product.priceBefore, selectedCurrency)
                findViewById<TextView>(R.id.productPriceTV).setTextColor(resources.getColor(R.color.black))
                findViewById<TextView>(R.id.productPriceBeforeTV).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.productPriceBeforeTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.productPriceBeforeTV).text =
                    context.getString(R.string.s_dk, product.priceBefore, selectedCurrency)
                // The strike flag is only ever OR-ed on, and the no-discount branch hides this
                // view rather than clearing the flag.
                findViewById<TextView>(R.id.productPriceBeforeTV).paintFlags =
                    findViewById<TextView>(R.id.productPriceBeforeTV).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<TextView>(R.id.productPriceTV).text =
                    context.getString(R.string.s_dk, product.priceAfter, selectedCurrency)
                findViewById<TextView>(R.id.productPriceTV).setTextColor(resources.getColor(R.color.red))
            }

            // Quantities are zero-padded to two digits: 7 shows as "07" and 12 as "12". At exactly
            // 1, the decrease button is swapped for the remove button.
            if (quantity > 0) {
                findViewById<TextView>(R.id.addToCart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtQuantity).text =
                    if (quantity < 10) "0$quantity" else quantity.toString()
                if (quantity == 1) {
                    findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                    findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.btnDecrease).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                }
            }
            // The add button and the stepper are set explicitly here because the recycled view may
            // still show the previous product's state.
            if (quantity == 0) {
                findViewById<TextView>(R.id.addToCart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.GONE
            }

            // Stock from 1 to 10 shows a remaining-quantity hint. Zero, or anything above 10,
            // hides the hint and clears its text.
            if (product.quntaty in 1..10) {
                findViewById<TextView>(R.id.remainingQuantityTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.remainingQuantityTV).text = context.getString(
                    R.string.remaining_quantity_d, product.quntaty
                )
            } else {
                findViewById<TextView>(R.id.remainingQuantityTV).visibility = View.GONE
                findViewById<TextView>(R.id.remainingQuantityTV).text = ""
            }
            // At zero stock the button reads sold out, turns grey and has its listener removed, so
            // taps do nothing. Otherwise tapping it switches to the stepper at "01" and reports
            // +1.
            if (product.quntaty == 0) {
                findViewById<TextView>(R.id.addToCart).setBackgroundResource(R.drawable.text_background)
                findViewById<TextView>(R.id.addToCart).text = context.getString(R.string.sold_out)
                findViewById<TextView>(R.id.addToCart).setTextColor(resources.getColor(R.color.grey))
                findViewById<TextView>(R.id.addToCart).setOnClickListener(null)
            } else {
                findViewById<TextView>(R.id.addToCart).setBackgroundResource(R.drawable.primary_border)
                findViewById<TextView>(R.id.addToCart).text =
                    context.getString(R.string.add_to_cart)
                findViewById<TextView>(R.id.addToCart).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.addToCart)
                    .setOnClickListener {
                        findViewById<TextView>(R.id.addToCart).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.quantityLayout).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.txtQuantity).text = "01"
                        findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                        quantity = 1
                        onClickListener.onChangeQuantity(product, 1)
                    }
            }

            // A tap anywhere on the card outside its own buttons opens the product through
            // onProductClick.
            setOnClickListener {
                onClickListener.onProductClick(product)
            }
            // For example, with end_offer set and order_limit 3, a tap at quantity 3 changes
            // nothing and reports nothing. Without an offer, quntaty is the cap instead.
            findViewById<ImageView>(R.id.btnIncrease).setOnClickListener {
                // Offer products are capped by the order limit, others by the stock
                val isOfferProduct = !product.end_offer.isNullOrEmpty()

                if (isOfferProduct) {
                    if (quantity < product.order_limit) {
                        quantity++
                        findViewById<TextView>(R.id.txtQuantity).text =
                            if (quantity < 10) "0$quantity" else quantity.toString()
                        onClickListener.onChangeQuantity(product, 1)
                        findViewById<ImageView>(R.id.btnDecrease).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                    }
                } else {
                    if (quantity < product.quntaty) {
                        quantity++
                        findViewById<TextView>(R.id.txtQuantity).text =
                            if (quantity < 10) "0$quantity" else quantity.toString()
                        onClickListener.onChangeQuantity(product, 1)
                        findViewById<ImageView>(R.id.btnDecrease).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                    }
                }
            }


            // The count only drops while it is above 1, and the callback receives -1 as a delta.
            // Reaching 1 swaps this button for remove.
            findViewById<ImageView>(R.id.btnDecrease).setOnClickListener {
                if (quantity > 1)
                    quantity--
                findViewById<TextView>(R.id.txtQuantity).text =
                    if (quantity < 10) "0$quantity" else quantity.toString()
                onClickListener.onChangeQuantity(product, -1)
                if (quantity == 1) {
                    findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                    findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                }
            }
            // Removal reports 0 rather than a negative delta, so listeners must treat 0 as "drop
            // from cart". The card then goes back to the add button.
            findViewById<ImageView>(R.id.btnRemove).setOnClickListener {
                quantity = 0
                onClickListener.onChangeQuantity(product, 0)
                findViewById<TextView>(R.id.addToCart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.GONE
            }
            // With an empty token the favourite button is hidden, but its icon and listener are
            // still set below.
            if (token.isEmpty())
                findViewById<RoundedImageView>(R.id.favBtn).visibility = View.GONE
            else
                findViewById<RoundedImageView>(R.id.favBtn).visibility = View.VISIBLE
            // The icon shows the current state, and a tap asks for the opposite: a favourite
            // reports false and a non-favourite reports true. The card's icon is not changed here
            // until the data is rebound.
            if (product.fav) {
                findViewById<RoundedImageView>(R.id.favBtn).setImageResource(R.drawable.home_fav)
                findViewById<RoundedImageView>(R.id.favBtn).setOnClickListener {
                    onClickListener.onProductFav(product, false)
                }
            }
            if (!product.fav) {
                findViewById<RoundedImageView>(R.id.favBtn).setImageResource(R.drawable.home_fav_not)
                findViewById<RoundedImageView>(R.id.favBtn).setOnClickListener {
                    onClickListener.onProductFav(product, true)
                }
            }
        }
    }

    /**
     * The whole saved cart is loaded for every bind and scanned linearly. The first item whose id
     * matches supplies cartQuantity, and no match gives 0.
     */
    private fun getQuantityFromCart(context: Context, product: Product): Int {
        val cart = Constant.loadCart(context)
        for (item in cart.products) {
            if (item.id == product.id) {
                return item.cartQuantity
            }
        }
        return 0
    }

    /**
     * For example, limit 0 with 8 products shows 8, limit 5 shows 5, and limit 10 shows 8, since
     * the limit never exceeds the list size.
     */
    override fun getItemCount(): Int {
        return if (limit == 0 || limit > data.size) {
            data.size
        } else {
            limit
        }
    }

    /**
     * The parameter is typed Any and cast here, so passing anything other than an
     * ItemDesignHomeProductBinding throws ClassCastException.
     */
    inner class MealViewHolder(item: Any) : RecyclerView.ViewHolder((item as ItemDesignHomeProductBinding).root)

    /**
     * onChangeQuantity receives +1 or -1 as step changes, and 0 when the product is removed from
     * the cart.
     */
    interface OnClickListener {
        fun onProductClick(product: Product)
        fun onProductFav(product: Product, setFav: Boolean)
        fun onChangeQuantity(product: Product, quantityChange: Int)
    }
}
