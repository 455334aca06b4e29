package com.zaltetec.kakaw.model.cart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Id 1 is scheduled delivery. Times are "HH:mm:ss"; each day flag is 1 when delivery is allowed
 * that day.
 */
@Keep
data class DeliveryType(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("time_from") val time_from: String = "",
        @SerializedName("time_to") val time_to: String = "",
        @SerializedName("sat") val sat: Int = 0,
        @SerializedName("sun") val sun: Int = 0,
        @SerializedName("mon") val mon: Int = 0,
        @SerializedName("tue") val tue: Int = 0,
        @SerializedName("wed") val wed: Int = 0,
        @SerializedName("thu") val thu: Int = 0,
        @SerializedName("fri") val fri: Int = 0
)
