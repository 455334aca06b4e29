/*
 * Draws each product as a grid card with image, name, a price that shows the old price struck
 * through when discounted, a low-stock hint, and an add-to-cart button that turns into a quantity
 * stepper. Each bind reads the product's starting quantity from the cart that `Constant.loadCart`
 * returns. It also reads the currency and token from shared preferences. The stepper keeps its
 * count in a local variable that all of that bind's click handlers capture. Each click reports a
 * change through `OnClickListener` rather than writing the cart itself, and the card count can be
 * capped by `limit`.
 */
package com.zaltetec.kakaw.adapter

import android.content.Context
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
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
import com.zaltetec.kakaw.databinding.ItemDesignProductBinding
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.util.Constant
import com.makeramen.roundedimageview.RoundedImageView

/**
 * `data` is read by position on every bind. `limit` caps how many of its items are shown.
 * `onClickListener` receives card clicks, favourite toggles and quantity changes.
 */
class ProductGridAdapter(
      val data: ArrayList<Product>,
      val limit: Int,
      var onClickListener: OnClickListener
) :
      RecyclerView.Adapter<ProductGridAdapter.MealViewHolder>() {

      override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
      ): ProductGridAdapter.MealViewHolder {
            // The binding is inflated only so its root view can back the holder. `listItem!!`
            // throws if inflation yields no binding. `MealViewHolder` then casts it to
            // `ItemDesignProductBinding`.
            val listItem: ViewDataBinding? =
                  DataBindingUtil.inflate(
                        LayoutInflater.from(parent.context),
                        R.layout.item_design_product,
                        parent,
                        false
                  )
            return MealViewHolder(listItem!!)
      }

      override fun onBindViewHolder(holder: MealViewHolder, position: Int) {
            val product = data[position]
            holder.itemView.apply {
                  // The currency label is read from preferences on every bind and falls back to a
                  // fixed default when none is stored. It fills the second argument of
                  // `R.string.s_dk` for each price below.
                  val getCurrincy = Constant.getSharedPreferences(this.context)
                        .getString("selectedCurrency", "دك")!!
                  // The token is used only further down, to decide whether the favourite button is
                  // shown.
                  var tokes = Constant.getSharedPreferences(context)
                        .getString("token", "")!!
                  // `quantity` is captured by every click handler set in this bind, so it is the
                  // stepper's only count. It returns to the stored cart value only when the card
                  // is bound again.
                  var quantity = getQuantityFromCart(context, product)
                  Constant.setImage(
                        context,
                        product.image,
                        findViewById(R.id.productImageIV),
                        R.drawable.app_logo
                  )
                  findViewById<TextView>(R.id.productNameTV).text = product.title
                  // An empty `priceAfter` means no discount, so `priceBefore` shows in black and
                  // the old-price view is hidden. Otherwise `priceBefore` is struck through and
                  // `priceAfter` shows in red.
                  if (product.priceAfter.isEmpty()) {
                        findViewById<TextView>(R.id.productPriceTV).text =
                              context.getString(
                                    R.string.s_dk,
                                    product.priceBefore,
                                    getCurrincy
                              )
                        findViewById<TextView>(R.id.productPriceTV).setTextColor(
                              resources.getColor(
                                    R.color.black
                              )
                        )
                        findViewById<TextView>(R.id.productPriceBeforeTV).visibility = View.GONE
                  } else {
                        findViewById<TextView>(R.id.productPriceBeforeTV).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.productPriceBeforeTV).text =
                              context.getString(
                                    R.string.s_dk,
                                    product.priceBefore,
                                    getCurrincy
                              )
                        // The strike-through flag is OR'd in and never removed. In the no-discount
                        // branch the view is `GONE`, so the flag stays on that view without being
                        // seen.
                        findViewById<TextView>(R.id.productPriceBeforeTV).paintFlags =
                              findViewById<TextView>(R.id.productPriceBeforeTV).paintFlags or STRIKE_THRU_TEXT_FLAG
                        findViewById<TextView>(R.id.productPriceTV).text =
                              context.getString(
                                    R.string.s_dk,
                                    product.priceAfter,
                                    getCurrincy
                              )
                        findViewById<TextView>(R.id.productPriceTV).setTextColor(
                              resources.getColor(
                                    R.color.red
                              )
                        )
                  }
                  // A positive cart quantity shows the stepper with a zero-padded count, so 3
                  // shows as "03" and 12 as "12". At exactly 1, the remove button takes the
                  // decrease button's place.
                  if (quantity > 0) {
                        findViewById<TextView>(R.id.addToCart).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtQuantity).text =
                              (if (quantity < 10) "0${quantity}" else quantity).toString()
                        if (quantity == 1) {
                              findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                              findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                        } else {
                              findViewById<ImageView>(R.id.btnDecrease).visibility = View.VISIBLE
                              findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                        }
                  }
                  // With nothing in the cart, the add button shows and the stepper is hidden. This
                  // undoes any stepper state the recycled card kept from another product.
                  if (quantity == 0) {
                        findViewById<TextView>(R.id.addToCart).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.GONE
                  }
                  // The remaining-stock hint appears only for stock from 1 to 10. Stock of 0 or
                  // above 10 hides it and clears its text.
                  if (product.quntaty in 1..10) {
                        findViewById<TextView>(R.id.remainingQuantityTV).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.remainingQuantityTV).text =
                              context.getString(
                                    R.string.remaining_quantity_d,
                                    product.quntaty
                              )
                  } else {
                        findViewById<TextView>(R.id.remainingQuantityTV).visibility = View.GONE
                        findViewById<TextView>(R.id.remainingQuantityTV).text = ""
                  }
                  // Stock 0 turns the add button into a grey sold-out label with no click
                  // listener: one a recycled card kept from an in-stock product is cleared.
                  if (product.quntaty == 0) {
                        findViewById<TextView>(R.id.addToCart).setBackgroundResource(R.drawable.text_background)
                        findViewById<TextView>(R.id.addToCart).text =
                              context.getString(R.string.sold_out)
                        findViewById<TextView>(R.id.addToCart).setTextColor(
                              resources.getColor(
                                    R.color.grey
                              )
                        )
                        findViewById<TextView>(R.id.addToCart).setOnClickListener(null)
                  } else {
                        // An in-stock product restores the normal style and click handler, which a
                        // recycled card may have lost while it showed a sold-out product.
                        findViewById<TextView>(R.id.addToCart).setBackgroundResource(R.drawable.primary_border)
                        findViewById<TextView>(R.id.addToCart).text =
                              context.getString(R.string.add_to_cart)
                        findViewById<TextView>(R.id.addToCart).setTextColor(
                              resources.getColor(
                                    R.color.colorPrimary
                              )
                        )
                        // A first add sets the local count to 1 and reports +1, a change rather
                        // than a total, matching the increase and decrease buttons.
                        findViewById<TextView>(R.id.addToCart).setOnClickListener {
                              findViewById<TextView>(R.id.addToCart).visibility = View.GONE
                              findViewById<LinearLayout>(R.id.quantityLayout).visibility =
                                    View.VISIBLE
                              quantity = 1
                              findViewById<TextView>(R.id.txtQuantity).text = "01"
                              findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                              findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                              onClickListener.onChangeQuantity(product, 1)
                        }
                  }

                  // A click anywhere else on the card opens the product through the listener.
                  setOnClickListener {
                        onClickListener.onProductClick(product)
                  }

                  // Without an `end_offer` the count is capped by stock (`quntaty`). With an offer
                  // it is capped by `order_limit` instead. At the cap a click does nothing and no
                  // callback is sent: with stock 5 and count 5, pressing increase leaves "05".
                  findViewById<ImageView>(R.id.btnIncrease).setOnClickListener {
                        if (product.end_offer.isNullOrEmpty()) {
                              if (quantity < product.quntaty) {
                                    quantity++
                                    findViewById<TextView>(R.id.txtQuantity).text =
                                          (if (quantity < 10) "0${quantity}" else quantity).toString()
                                    onClickListener.onChangeQuantity(product, 1)
                                    findViewById<ImageView>(R.id.btnDecrease).visibility =
                                          View.VISIBLE
                                    findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                              }
                        } else {
                              if (quantity < product.order_limit) {
                                    quantity++
                                    findViewById<TextView>(R.id.txtQuantity).text =
                                          (if (quantity < 10) "0${quantity}" else quantity).toString()
                                    onClickListener.onChangeQuantity(product, 1)
                                    findViewById<ImageView>(R.id.btnDecrease).visibility =
                                          View.VISIBLE
                                    findViewById<ImageView>(R.id.btnRemove).visibility = View.GONE
                              }
                        }
                  }

                  // The decrease button is hidden while the count is 1, so its clicks normally
                  // start from 2 or more. For example, 2 becomes 1, shows "01", reports -1 and
                  // swaps in the remove button.
                  findViewById<ImageView>(R.id.btnDecrease).setOnClickListener {
                        if (quantity > 1) {
                              quantity--
                        }
                        findViewById<TextView>(R.id.txtQuantity).text =
                              (if (quantity < 10) "0${quantity}" else quantity).toString()
                        onClickListener.onChangeQuantity(product, -1)
                        if (quantity == 1) {
                              findViewById<ImageView>(R.id.btnDecrease).visibility = View.GONE
                              findViewById<ImageView>(R.id.btnRemove).visibility = View.VISIBLE
                        }
                  }
                  // Removal passes 0 where the other buttons pass +1 or -1, so the callback gets 0
                  // only from this button. The card then goes back to showing the add button.
                  findViewById<ImageView>(R.id.btnRemove).setOnClickListener {
                        quantity = 0
                        onClickListener.onChangeQuantity(product, 0)
                        findViewById<TextView>(R.id.addToCart).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.quantityLayout).visibility = View.GONE
                  }
                  // The favourite button is shown only when a non-empty token is stored.
                  if (tokes.length == 0) {
                        findViewById<RoundedImageView>(R.id.favBtn).visibility = View.GONE
                  } else {
                        findViewById<RoundedImageView>(R.id.favBtn).visibility = View.VISIBLE
                  }
                  // A click sends the opposite of the current `fav` value. The icon is not changed
                  // here, so it updates only when the card is bound again with new data.
                  if (product.fav)
                        findViewById<RoundedImageView>(R.id.favBtn).apply {
                              setImageResource(R.drawable.home_fav)
                              setOnClickListener {
                                    onClickListener.onProductFav(product, false)
                              }
                        }
                  if (!product.fav) {
                        findViewById<RoundedImageView>(R.id.favBtn).apply {
                              setImageResource(R.drawable.home_fav_not)
                              setOnClickListener {
                                    onClickListener.onProductFav(product, true)
                              }
                        }
                  }
            }
      }

      /**
       * The holder keeps no view references, and `onBindViewHolder` looks each view up by id on
       * every bind. Passing anything other than an `ItemDesignProductBinding` throws a
       * `ClassCastException` at the cast.
       */
      inner class MealViewHolder(item: Any) :
            RecyclerView.ViewHolder((item as ItemDesignProductBinding).root) {
      }

      /**
       * The cart is loaded on each call and scanned in order, and the first product with a
       * matching id gives the quantity. A product that is not in the cart yields 0.
       */
      private fun getQuantityFromCart(context: Context, product: Product): Int {
            val cart = Constant.loadCart(context)
            for (cartProduct in cart.products) {
                  if (cartProduct.id == product.id) {
                        return cartProduct.cartQuantity
                  }
            }
            return 0
      }

      override fun getItemCount(): Int {
            // A `limit` of 0 means no cap. A non-zero limit applies only when the list has at
            // least that many items: with limit 4, ten products show 4 and three products show 3.
            return if (limit != 0 && limit <= data.size) limit
            else data.size
      }

      /**
       * `onChangeQuantity` gets +1 from add and increase, -1 from decrease, and 0 from remove.
       */
      interface OnClickListener {
            fun onProductClick(product: Product)
            fun onProductFav(product: Product, setFav: Boolean)
            fun onChangeQuantity(product: Product, quantityChange: Int)
      }
}
