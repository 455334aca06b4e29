package com.zaltetec.kakaw.model.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The region of an address: its minimum order total and its delivery cost.
 */
@Keep
data class DeliveryRegion(
        @SerializedName("title") val title: String,
        @SerializedName("order_limit") val order_limit: Double,
        @SerializedName("delivery_cost") val delivery_cost: Double
)
