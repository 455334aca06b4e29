/*
 * Shows categories as image-and-name tiles, capped to the first limit entries when limit is set.
 * Tapping a tile passes its Category to OnCategorySelected.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemDesignHomeCategoryBinding
import com.zaltetec.kakaw.model.category.Category

class CategoriesAdapter(
    val data: ArrayList<Category>,
    val limit: Int,
    val onCategorySelected: OnCategorySelected
) : RecyclerView.Adapter<CategoriesAdapter.StoryViewHolder>() {

    inner class StoryViewHolder(item: ItemDesignHomeCategoryBinding) :
        RecyclerView.ViewHolder(item.root)

    interface OnCategorySelected {
        fun onCategorySelected(category: Category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val itemBinding = DataBindingUtil.inflate<ItemDesignHomeCategoryBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_design_home_category,
            parent,
            false
        )
        return StoryViewHolder(itemBinding)
    }

    /**
     * For example, limit 4 with 10 categories shows 4, limit 12 with 10 categories shows all 10,
     * and limit 0 shows all 10. Because the cap keeps the first entries, positions always index
     * the start of data.
     */
    override fun getItemCount(): Int {
        // a limit of 0 means no limit
        return if (limit <= data.size && limit != 0)
            limit else
            data.size
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.catName).text = data[position].title
        // The app logo is shown while the image loads or if it fails.
        Glide.with(itemView.context)
            .load(data[position].image)
            .placeholder(R.drawable.app_logo)
            .into(itemView.findViewById<ImageView>(R.id.catImage))
        // The click sends the category at the position captured when the row was bound.
        itemView.setOnClickListener {

            onCategorySelected.onCategorySelected(data[position])
        }

    }
}
