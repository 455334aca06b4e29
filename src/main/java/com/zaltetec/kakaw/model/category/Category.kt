package com.zaltetec.kakaw.model.category

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * subCategory above 0 means the category has subcategories.
 */
@Keep
data class Category(
        @SerializedName("id") val id: Int,
        @SerializedName("image") val image: String,
        @SerializedName("subCategory") val subCategory: Int,
        @SerializedName("title") val title: String,
        @SerializedName("selected") val selected: Boolean
)
