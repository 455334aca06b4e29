/*
 * Gson model of the home reply: the newest, offers and most-sold product lists, the categories,
 * and three optional banner lists.
 */
package com.zaltetec.kakaw.model.home

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.category.Category
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product

/**
 * Gson fills fields by reflection, so a missing key leaves even a non-null list null. Only the
 * banner lists are typed to allow that.
 */
@Keep
data class HomeData(
        @SerializedName("newest") val newest: List<Product>,
        @SerializedName("offers") val offers: List<Product>,
        @SerializedName("mostSells") val mostSells: List<Product>,
        @SerializedName("categories") val categories: List<Category>,
        @SerializedName("up_banner") val up_banner: List<Banner>?,
        @SerializedName("up_banner_second") val up_banner_second: List<Banner>?,
        @SerializedName("pop_up_banner") val pop_up_banner: List<Banner>?
)
