/*
 * Shows Order items in RecyclerView rows from item_design_order, inflated through data binding.
 * Each bind fills the number, date and status through resource format strings and puts from_date
 * in as plain text. Tapping a row passes its order to the OnOrderSelected callback.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemDesignOrderBinding
import com.zaltetec.kakaw.model.order.Order

import kotlinx.android.synthetic.main.item_design_order.view.*

class OrdersAdapter(val data: ArrayList<Order>, val onOrderSelected: OnOrderSelected):RecyclerView.Adapter<OrdersAdapter.StoryViewHolder>() {

    inner class StoryViewHolder(item: ItemDesignOrderBinding):RecyclerView.ViewHolder(item.root)

    // Receives the order of the tapped row.
    interface OnOrderSelected{
        fun onOrderSelected(order: Order)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {

        return StoryViewHolder(
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_design_order,parent,false)
        )
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        // The id is turned into a string before it goes into the orderNumber format string.
        holder.itemView.orderNumberTV.text = holder.itemView.context.getString(R.string.orderNumber,data[position].id.toString())
        holder.itemView.orderDateTV.text = holder.itemView.context.getString(R.string.orderDate,data[position].date)
        holder.itemView.orderStatusTV.text = holder.itemView.context.getString(R.string.orderStatus,data[position].status)
        holder.itemView.orderTimeTV.text = data[position].from_date

        holder.itemView.setOnClickListener {
            // Looks up data[position] at tap time, using the position captured when the row was
            // bound.
            onOrderSelected.onOrderSelected(data[position])
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
