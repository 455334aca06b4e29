package com.zaltetec.kakaw.model.onlinePayment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Bare reply of the payment gateway (no envelope); status is the text "success" on success.
 */
@Keep
data class GatewayResponse(
        @SerializedName("status") val status: String,
        @SerializedName("paymentURL") val paymentURL: String?
)
