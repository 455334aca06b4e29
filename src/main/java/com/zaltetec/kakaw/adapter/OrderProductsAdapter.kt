/*
 * Lists order products in RecyclerView rows from item_checkout_product, each showing quantity,
 * name and price with a currency label. The label is read from shared preferences on every bind,
 * so a changed selectedCurrency shows once rows are rebound.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.product.OrderProduct
import com.zaltetec.kakaw.util.Constant

import kotlinx.android.synthetic.main.item_checkout_product.view.*

class OrderProductsAdapter(var data: ArrayList<OrderProduct>): RecyclerView.Adapter<OrderProductsAdapter.ViewHolder>() {

    class ViewHolder(item: View): RecyclerView.ViewHolder(item){


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_product,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = data.get(position)

        // The quantity gets an x prefix, so a number of 3 shows as x3.
        holder.itemView.item_product_quantity.text = "x" + item.number.toString()
        holder.itemView.item_product_name.text = item.title

        // Uses a fixed default when selectedCurrency is not stored.
        val cur = Constant.getSharedPreferences(holder.itemView.context).getString("selectedCurrency", "\u062f\u0643")!!


        // The s_dk format string receives the price first and then the currency.
        holder.itemView.total_price.text = holder.itemView.context.getString(R.string.s_dk, item.price, cur)

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
