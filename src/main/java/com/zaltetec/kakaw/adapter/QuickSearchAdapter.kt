/*
 * Supplies dropdown rows for an autocomplete field from the `productList` it is given, with each
 * row showing a name, an image loaded by Glide and a price. The count and items come from that
 * list rather than from `ArrayAdapter`'s own storage. Rows are reused through `convertView` when
 * one is passed in.
 */
package com.zaltetec.kakaw.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.util.Constant

class QuickSearchAdapter(context: Context, private val productList: List<Product>) :
    ArrayAdapter<Product>(context, R.layout.item_product_autocomplete) {

    override fun getCount(): Int {
        return productList.size
    }

    override fun getItem(position: Int): Product? {
        // Returns null rather than throwing for a position outside the list. In that case
        // `getView` leaves a reused row showing its previous contents.
        return productList.getOrNull(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_product_autocomplete, parent, false)

        val product = getItem(position)

        val productNameTextView = view.findViewById<TextView>(R.id.productNameTV)
        val productImageView = view.findViewById<ImageView>(R.id.productImageIV)
        val productPriceTextView = view.findViewById<TextView>(R.id.productPriceTV)

        // The currency is read from preferences for every row, with a fixed default when none is
        // stored.
        val getCurrincy = Constant.getSharedPreferences(this.context).getString("selectedCurrency", "دك")!!

        product?.let {
            productNameTextView.text = it.title
            // A non-empty discounted price is shown in place of the regular one.
            val productPrice = if (it.priceAfter.isEmpty()) it.priceBefore else it.priceAfter
            productPriceTextView.text =  context.getString(R.string.s_dk, productPrice, getCurrincy)
            Glide.with(context).load(it.image).into(productImageView)
        }

        return view
    }
}
