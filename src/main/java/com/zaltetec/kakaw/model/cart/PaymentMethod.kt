/*
 * A payment method choice parsed by Gson: its id and display title.
 */
package com.zaltetec.kakaw.model.cart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PaymentMethod(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String
)
