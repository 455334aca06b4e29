package com.zaltetec.kakaw.model.cart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply of the promo code check. PromoCode() means no code applied (discount_type ""). Amounts
 * arrive as numeric strings; discount_type "fixed_number" is a fixed amount, anything else a
 * percent.
 */
@Keep
data class PromoCode(
        @SerializedName("code") val code: String = "",
        @SerializedName("code_limit") val code_limit: String = "0",
        @SerializedName("code_max") val code_max: Int? = null,
        @SerializedName("discount_type") val discount_type: String = "",
        @SerializedName("discount") val discount: String = "0"
)
