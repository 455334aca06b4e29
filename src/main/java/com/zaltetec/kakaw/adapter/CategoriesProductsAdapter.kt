/*
 * A strip of category names where one category is marked as selected by showing isSelectedView.
 * The selection starts from the constructor's selectedID and moves to a tapped category. A tap
 * first reports the category to OnCategorySelected, then updates selectedID, then rebinds every
 * row so the old marker hides and the new one shows.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemCategoryBinding
import com.zaltetec.kakaw.model.category.Category

class CategoriesProductsAdapter(
    val data: ArrayList<Category>,
    val onCategorySelected: OnCategorySelected,
    selectedID: Int
) : RecyclerView.Adapter<CategoriesProductsAdapter.CategoryViewHolder>() {

    /**
     * Id of the highlighted category, compared with each Category.id during binding. An id that
     * matches no category highlights no row.
     */
    var selectedID: Int

    inner class CategoryViewHolder(item: ItemCategoryBinding) :
        RecyclerView.ViewHolder(item.root)

    interface OnCategorySelected {
        fun onCategorySelected(category: Category)
    }

    init {
        this.selectedID = selectedID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemBinding = DataBindingUtil.inflate<ItemCategoryBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_category,
            parent,
            false
        )
        return CategoryViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val itemView = holder.itemView
        // Visibility is set in both branches so a recycled row does not keep another row's marker.
        if (this.selectedID == data[position].id) {
            itemView.findViewById<View>(R.id.isSelectedView).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.isSelectedView).visibility = View.GONE
        }

        itemView.findViewById<TextView>(R.id.catNameTV).text = data[position].title
        itemView.setOnClickListener {
            // The callback runs before selectedID changes, so any code it triggers still sees the
            // previous selection here.
            onCategorySelected.onCategorySelected(data[position])
            this.selectedID = data[position].id
            // A full refresh is used because the previously selected row's position is not
            // tracked.
            notifyDataSetChanged()
        }
    }
}
