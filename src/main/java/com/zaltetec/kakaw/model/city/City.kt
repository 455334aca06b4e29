/*
 * A city parsed by Gson, with its country id, title and title_en, active flag, and its regions,
 * which may be null when absent.
 */
package com.zaltetec.kakaw.model.city

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class City(
        @SerializedName("id") val id: Int,
        @SerializedName("country_id") val country_id: Int,
        @SerializedName("regions") val regions: List<Region>?,
        @SerializedName("title") val title: String,
        @SerializedName("title_en") val title_en: String,
        @SerializedName("is_active") val is_active: Boolean
)
