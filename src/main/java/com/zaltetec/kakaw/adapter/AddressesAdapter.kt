/*
 * Shows a list of addresses, each row with a title, an optional block line, an edit link and a
 * checkbox that marks the default address. When a row is bound, its position is recorded in
 * checkedPos if its address is the default. Checking another row's box clears default on every
 * address and sets it on that row. It then redraws the old and new default rows through
 * notifyItemChanged. The edit link hands the row's Address to the OnAddressClicked callback.
 */
package com.zaltetec.kakaw.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemDesignAddressBinding
import com.zaltetec.kakaw.model.profile.Address

class AddressesAdapter(
    val data: ArrayList<Address>,
    val onAddressClicked: OnAddressClicked
) : RecyclerView.Adapter<AddressesAdapter.StoryViewHolder>() {
    /**
     * Position of the row whose address is the default. It is set whenever such a row is bound or
     * a box is checked, and it stays 0 until then.
     */
    var checkedPos: Int = 0
    /**
     * Previous default position, kept so that row can be redrawn unchecked; it is -1 until the
     * first change.
     */
    var lastChecked: Int = -1

    inner class StoryViewHolder(item: ItemDesignAddressBinding) :
        RecyclerView.ViewHolder(item.root)

    interface OnAddressClicked {
        fun onAddressClicked(address: Address)
        fun checkChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val itemBinding = DataBindingUtil.inflate<ItemDesignAddressBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_design_address,
            parent,
            false
        )
        return StoryViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val itemView = holder.itemView
        // The title comes from the attached region when there is one, otherwise from the address
        // itself.
        if (data[position].region != null) {
            itemView.findViewById<TextView>(R.id.titleAddress).text = data[position].region!!.title
        }else{
            itemView.findViewById<TextView>(R.id.titleAddress).text = data[position].title
        }

        // A null or empty block hides the line. The else branch sets it visible again because a
        // recycled row may still be GONE from another address.
        if (data[position].block.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.addressBlockTV).visibility = View.GONE
        } else {

            itemView.findViewById<TextView>(R.id.addressBlockTV).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.addressBlockTV).text =
                "${itemView.context.getString(R.string.block)}: ${data[position].block}"
        }
        itemView.findViewById<CheckBox>(R.id.defaultAddressCB).setOnCheckedChangeListener(null)
        itemView.findViewById<CheckBox>(R.id.defaultAddressCB).isChecked =
            data[position].default

        if (data[position].default) {
            checkedPos = position
        }

        // The listener a recycled row kept from its earlier address is cleared before isChecked
        // above and this one is set after it, so restoring the checkbox state fires neither.
        itemView.findViewById<CheckBox>(R.id.defaultAddressCB)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Clearing default on every address before setting this one keeps at most one
                    // default in the list.
                    for (i in data) {
                        i.default = false
                    }
                    data[position].default = true
                    // Example: the default is at row 2 and the user checks row 4, so lastChecked
                    // becomes 2, checkedPos becomes 4, and both rows rebind. If a notify call
                    // throws during layout, the exception is only logged and the default flags in
                    // data stay changed.
                    try {

                        lastChecked = checkedPos
                        checkedPos = position
                        notifyItemChanged(lastChecked)
                        notifyItemChanged(checkedPos)
                    } catch (e: IllegalStateException) {
                        Log.v("paramsLog", "IllegalStateException")
                    }
                }
            }

        // The default row's box cannot be clicked, so the user cannot uncheck it. The listener
        // also ignores unchecks.
        itemView.findViewById<CheckBox>(R.id.defaultAddressCB)
            .isClickable = !data[position].default


        itemView.findViewById<TextView>(R.id.editAddress).setOnClickListener {
            // The position is the one captured when the row was bound.
            onAddressClicked.onAddressClicked(data[position])


        }
    }

}
