/*
 * Feeds an adapter-backed list with rows built from a list of NavigationItem, each showing a
 * title, an optional extra text and an icon. The framework takes the row count from getCount and
 * calls getView for each row. getView inflates nav_list_item, reads the item back through getItem
 * and fills the three views from it.
 */
package com.zaltetec.kakaw.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.navigation.NavigationItem

class NavigationListAdapter(private val context: Context, private val dataSource: ArrayList<NavigationItem>) : BaseAdapter() {
    /**
     * Obtained once from the context's system service and reused for every row that getView
     * inflates.
     */
    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * The row's position doubles as its id, so ids follow list order rather than item identity.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Get view for row item
        val rowView = inflater.inflate(R.layout.nav_list_item, parent, false)

        val titleTextView = rowView.findViewById(R.id.list_item_tv) as TextView
        val additionTextView = rowView.findViewById(R.id.list_addition_tv) as TextView
        val imageView = rowView.findViewById(R.id.list_image_iv) as ImageView

        val item = getItem(position) as NavigationItem

        titleTextView.text = item.title
        // The extra text is set only when non-empty; otherwise the newly inflated view keeps the
        // layout's own text.
        if (item.addition.isNotEmpty()) {
            additionTextView.text = item.addition
        }
        imageView.setImageResource(item.icon)

        return rowView
    }

}
