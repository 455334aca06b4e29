package com.zaltetec.kakaw.model.settings

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.product.Banner

/**
 * App settings. The social links are hidden when empty.
 */
@Keep
data class Setting(
        @SerializedName("android_version") val android_version: String,
        @SerializedName("forceUpdate") val forceUpdate: Boolean,
        @SerializedName("forceClose") val forceClose: Boolean,
        @SerializedName("activation_url") val activation_url: String?,
        @SerializedName("shipping_price_first_kilo") val shipping_price_first_kilo: Double,
        @SerializedName("shipping_price_per_kilo_after_first") val shipping_price_per_kilo_after_first: Double,
        @SerializedName("maximum_order_weight") val maximum_order_weight: Double,
        @SerializedName("lockOrders") val lockOrders: Boolean,
        @SerializedName("order_hour_difference") val order_hour_difference: Int,
        @SerializedName("orders_banners") val orders_banners: List<Banner>?,
        @SerializedName("orders_pop_up") val orders_pop_up: List<Banner>?,
        @SerializedName("instagram") val instagram: String?,
        @SerializedName("facebook") val facebook: String?,
        @SerializedName("snap") val snap: String?,
        @SerializedName("twitter") val twitter: String?,
        @SerializedName("whats") val whats: String?,
        @SerializedName("tikTok") val tikTok: String?
)
