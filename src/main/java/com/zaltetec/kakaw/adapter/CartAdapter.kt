/*
 * Lists cart products with an image, title, price and quantity. The increase, decrease and remove
 * buttons call OnClickItem with a change of 1, -1 or 0 and the holder's current adapter position.
 * The adapter never changes cartQuantity itself, so a row shows a new count only after the
 * callback's owner updates the product and the row is rebound.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.product.Product

class CartAdapter(
    var data:ArrayList<Product>,
    var onClick: OnClickItem
) :
    RecyclerView.Adapter<CartAdapter.CartViewHolder>() {
    var total=0.0



    class CartViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val view=LayoutInflater.from(parent.context)
            .inflate(R.layout.item_design_cart,parent,false)
        return  CartViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val product=data[position]
        val itemView=holder.itemView
        Glide.with(itemView.context).load(product.image).placeholder(R.drawable.app_logo)
            .into(itemView.findViewById(R.id.productImageIV))
        itemView.findViewById<TextView>(R.id.txtNameCart).text=product.title
        // An empty priceAfter falls back to priceBefore; for example, priceAfter "" with
        // priceBefore "50" shows "50".
        val price=if (product.priceAfter.isEmpty()) {product.priceBefore}else{product.priceAfter}
        itemView.findViewById<TextView>(R.id.txtprice).text=price
        itemView.findViewById<TextView>(R.id.txtQuantity).text=product.cartQuantity.toString()
        itemView.findViewById<ImageView>(R.id.btnIncrease).setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it follows
            // moves since binding. It is RecyclerView.NO_POSITION if the row has been removed but
            // not yet laid out.
            onClick.onClickListener(product,1, holder.adapterPosition)
        }
        itemView.findViewById<ImageView>(R.id.btnDecrease).setOnClickListener {
            // A quantity of 1 or less never sends -1. At exactly 1 the decrease button is hidden
            // as well.
            if (product.cartQuantity > 1) {
                onClick.onClickListener(product, -1, holder.adapterPosition)
            }
        }
        // Only a quantity of exactly 1 swaps decrease for remove. For example, at 2 decrease is
        // shown and tapping it sends -1, and after rebinding at 1 the remove button appears.
        if(product.cartQuantity==1){
            itemView.findViewById<ImageView>(R.id.btnRemove).visibility=View.VISIBLE
            itemView.findViewById<ImageView>(R.id.btnDecrease).visibility=View.GONE
        } else{
            itemView.findViewById<ImageView>(R.id.btnRemove).visibility=View.GONE
            itemView.findViewById<ImageView>(R.id.btnDecrease).visibility=View.VISIBLE
        }
        itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener {
            onClick.onClickListener(product, 0, holder.adapterPosition)
        }
    }
    interface OnClickItem {
        // quantityChange: 1 = increase, -1 = decrease, 0 = remove
        fun onClickListener(product: Product,quantityChange:Int,position: Int)

    }
}
