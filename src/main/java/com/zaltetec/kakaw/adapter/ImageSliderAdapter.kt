package com.zaltetec.kakaw.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.smarteist.autoimageslider.SliderViewAdapter
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.product.Banner

/**
 * Banner pages of a SliderView: each page shows the banner's image, and a tap hands the banner to
 * the listener, which does the routing. Null banners are kept as pages showing the placeholder.
 */
class ImageSliderAdapter(
    val context: Context,
    val listener: BannerClicked
) : SliderViewAdapter<ImageSliderAdapter.SliderViewHolder>() {

    private val banners = ArrayList<Banner?>()

    class SliderViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.sliderImageIV)!!
    }

    interface BannerClicked {
        fun OnBannerClicked(banner: Banner?)
    }

    fun addItem(banner: Banner?) {
        banners.add(banner)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return banners.size
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_slider, parent, false)
        return SliderViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: SliderViewHolder, position: Int) {
        val banner = banners[position]
        Glide.with(context)
            .load(banner?.image)
            .placeholder(R.drawable.app_logo)
            .into(viewHolder.imageView)
        viewHolder.itemView.setOnClickListener {
            listener.OnBannerClicked(banner)
        }
    }
}
