package com.zaltetec.kakaw.model.city

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Also stored as Gson JSON under "selectedCountry". coin_name is the Arabic currency name,
 * coin_name_en the English one; regus is the pattern of a local phone number.
 */
@Keep
data class Country(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("is_active") val is_active: Int,
        @SerializedName("image") val image: String,
        @SerializedName("coin_name") val coin_name: String,
        @SerializedName("coin_name_en") val coin_name_en: String,
        @SerializedName("phone_code") val phone_code: String,
        @SerializedName("regus") val regus: String,
        @SerializedName("country_money") val country_money: String
)
