package com.zaltetec.kakaw.model.cart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * url is the payment page opened for the online payment methods.
 */
@Keep
data class CheckoutResponse(
        @SerializedName("order_id") val order_id: String,
        @SerializedName("url") val url: String?
)
