/*
 * A region of a city parsed by Gson: its city_id, title, title_en and active flag.
 */
package com.zaltetec.kakaw.model.city

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Region(
        @SerializedName("id") val id: Int,
        @SerializedName("city_id") val city_id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("title_en") val title_en: String,
        @SerializedName("is_active") val is_active: Boolean
)
