/*
 * Binds Notification objects to RecyclerView rows from item_notification, each showing a title, a
 * message and an unread marker. onCreateViewHolder inflates the layout through data binding and
 * wraps its root. onBindViewHolder reads the notification at the given position. It also attaches
 * a click listener that hands that notification and its position to the OnNotificationClicked
 * callback given at construction.
 */
package com.zaltetec.kakaw.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ItemNotificationBinding
import com.zaltetec.kakaw.model.notification.Notification

import kotlinx.android.synthetic.main.item_notification.view.*

class NotificationsAdapter(val data: ArrayList<Notification>, val onNotificationClicked: OnNotificationClicked):RecyclerView.Adapter<NotificationsAdapter.StoryViewHolder>() {

    inner class StoryViewHolder(item: ItemNotificationBinding):RecyclerView.ViewHolder(item.root)

    // Implemented by the owner to react to a tapped row; it receives the notification and the
    // position it was bound at.
    interface OnNotificationClicked{
        fun onNotificationClicked(notification : Notification,position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {

        return StoryViewHolder(
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_notification,parent,false)
        )
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        holder.itemView.titleNotification.text = data[position].title
        holder.itemView.txtMessage.text = data[position].message

        // A read value of 0 shows the marker, and any other value hides it with GONE so it takes
        // no layout space.
        if(data[position].read == 0){
            holder.itemView.readNotification.visibility = View.VISIBLE
        }else {
            holder.itemView.readNotification.visibility = View.GONE
        }


        holder.itemView.setOnClickListener {
            onNotificationClicked.onNotificationClicked(data[position],position)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
