/*
 * Lists countries, each with a flag image and title, and passes a tapped row's Country to
 * OnCountrySelected. The row count is read from data.size, so if data is replaced, the list must
 * be rebound to show the change.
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
import com.zaltetec.kakaw.model.city.Country

class CountriesAdapter(
    var data:ArrayList<Country>,
    val onClick: OnCountrySelected
) : RecyclerView.Adapter<CountriesAdapter.ViewHolder>() {


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = data[position]
        val itemView=holder.itemView
        // Unlike the other lists, no placeholder is set while the flag loads.
        Glide.with(itemView.context).load(model.image).into(itemView.findViewById<ImageView>(R.id.countryFlagIV))
        itemView.findViewById<TextView>(R.id.countryTitleTV).text=model.title
        // The listener captures the Country object itself rather than a position, so the tap
        // always reports the country this row was bound with.
        itemView.setOnClickListener {
            onClick.onCountrySelected(model)
        }
    }

    /**
     * Implemented by the caller to receive the country chosen from the list.
     */
    interface OnCountrySelected {
        fun onCountrySelected(country: Country)
    }

}
