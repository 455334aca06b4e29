/*
 * Renders payment methods as a single-choice list of radio buttons in RecyclerView rows.
 * lastPosition holds the chosen row, and each bind checks only the button whose position matches
 * it. A tap stores the holder's current position there and reports the method to OnPaymentChosen.
 * When disableOnline is true, methods with id 3 or 4 are shown disabled.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemPaymentBinding
import com.zaltetec.kakaw.model.cart.PaymentMethod

import kotlinx.android.synthetic.main.item_payment.view.*

class PaymentAdapter(var data: ArrayList<PaymentMethod>,var disableOnline:Boolean,val paymentChosen: OnPaymentChosen):RecyclerView.Adapter<PaymentAdapter.MyViewHolder>() {
    // A value of -1 means nothing is chosen yet, so no row binds as checked.
    var lastPosition = -1
    class MyViewHolder(val item: ItemPaymentBinding): RecyclerView.ViewHolder(item.root)

    interface  OnPaymentChosen{
        fun onPaymentChosen(data: PaymentMethod,position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_payment,
            parent,
            false)
        )
    }

    override fun getItemCount(): Int {
       return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = data[position]
        holder.item.root.radio_cash.isChecked = (position == lastPosition)
        holder.item.root.radio_cash.text = item.title

        holder.item.root.radio_cash.setOnClickListener{
            holder.item.root.radio_cash.isChecked = true
            // adapterPosition is read at tap time, so it follows inserts or moves made after the
            // bind.
            lastPosition = holder.adapterPosition
            paymentChosen.onPaymentChosen(item, holder.adapterPosition)
        }
        if (disableOnline){
            when (item.id){
                3->{
                    holder.item.root.radio_cash.isEnabled = false
                }
                4 -> {
                    holder.item.root.radio_cash.isEnabled = false
                }
                else -> {
                    holder.item.root.radio_cash.isEnabled = true

                }
            }
        }else{
            // The enabled state is set on every bind, so a recycled row that was disabled before
            // becomes enabled again.
            holder.item.root.radio_cash.isEnabled = true
        }

    }
}
