/*
 * Shows subcategory titles as selectable chips and highlights the one whose id matches
 * `selectedSub`. A click first tells `onSubCategorySelected`, then stores that category's id, then
 * rebinds every row so that only the new choice stays highlighted.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemSubcategoryBinding
import com.zaltetec.kakaw.model.category.Category

class SubCategoriesProductsAdapter(
      val data: ArrayList<Category>,
      val onSubCategorySelected: OnSubCategorySelected
) :
      RecyclerView.Adapter<SubCategoriesProductsAdapter.StoryViewHolder>() {

      /**
       * Holds the id of the highlighted category, not its position. The starting value of -1
       * matches no row unless some category has that id.
       */
      var selectedSub: Int = -1

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
            val listItem: ItemSubcategoryBinding = DataBindingUtil.inflate(
                  LayoutInflater.from(parent.context),
                  R.layout.item_subcategory,
                  parent,
                  false
            )
            return StoryViewHolder(listItem)
      }

      override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
            holder.itemView.run {
                  // Selection is compared by id, so every row whose category shares the selected
                  // id is highlighted.
                  if (selectedSub == data[position].id) {
                        findViewById<TextView>(R.id.categoryName).setTextColor(context.resources.getColor(R.color.colorPrimary))
                        findViewById<TextView>(R.id.categoryName).setBackgroundResource(R.drawable.primary_border)
                  } else {
                        findViewById<TextView>(R.id.categoryName).setTextColor(context.resources.getColor(R.color.black))
                        findViewById<TextView>(R.id.categoryName).setBackgroundResource(R.drawable.text_background)
                  }
                  findViewById<TextView>(R.id.categoryName).text = data[position].title


                  // The listener runs before `selectedSub` changes, so during the callback this
                  // adapter still holds the previous selection. `data[position]` uses the position
                  // from the last bind, which stays current because every click rebinds all rows.
                  setOnClickListener {
                        onSubCategorySelected.onSubCategorySelected(data[position])
                        selectedSub = data[position].id
                        // A full rebind is needed because the previously highlighted row, wherever
                        // it is, must be redrawn without the highlight.
                        notifyDataSetChanged()
                  }
            }
      }

      override fun getItemCount(): Int {
            return data.size
      }

      inner class StoryViewHolder(item: ItemSubcategoryBinding) :
            RecyclerView.ViewHolder(item.root)

      interface OnSubCategorySelected {
            fun onSubCategorySelected(category: Category)
      }
}
