/*
 * Stand-in for the adapter class of the auto image slider library (com.smarteist:autoimageslider),
 * which no registry here serves. It is a small stand-in written from the app's calls: an adapter
 * with getCount, onCreateViewHolder, onBindViewHolder, notifyDataSetChanged and a ViewHolder.
 */
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    /** Set by the SliderView showing this adapter; told of every data change. */
    internal var onDataSetChanged: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    fun notifyDataSetChanged() {
        onDataSetChanged?.invoke()
    }

    /** Builds and binds the page at position; used by SliderView, which does not know VH. */
    internal fun createPage(parent: ViewGroup, position: Int): View {
        val viewHolder = onCreateViewHolder(parent)
        onBindViewHolder(viewHolder, position)
        return viewHolder.itemView
    }

    open class ViewHolder(val itemView: View)
}
