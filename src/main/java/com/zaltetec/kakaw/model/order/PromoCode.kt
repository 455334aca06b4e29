package com.zaltetec.kakaw.model.order

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The promo code applied to an order: type 1 is a fixed discount, otherwise percent applies.
 */
@Keep
data class PromoCode(
        @SerializedName("type") val type: Int,
        @SerializedName("discount") val discount: String,
        @SerializedName("percent") val percent: Double
)
