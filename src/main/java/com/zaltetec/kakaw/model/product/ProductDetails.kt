package com.zaltetec.kakaw.model.product

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The product shown on the details screen; images feed its slider. Keys as in Product.
 */
@Keep
data class ProductDetails(
    @SerializedName(value = "id")
    val id: Int,

    @SerializedName(value = "title")
    val title: String,

    @SerializedName(value = "image")
    val image: String,

    @SerializedName(value = "images")
    val images: List<String>,

    @SerializedName(value = "price_before")
    val priceBefore: String,

    @SerializedName(value = "price_after")
    val priceAfter: String,

    @SerializedName(value = "end_offer")
    val end_offer: String?,

    @SerializedName(value = "quntaty")
    val quntaty: Int,

    @SerializedName(value = "order_limit")
    val order_limit: Int,

    @SerializedName(value = "weight")
    val weight: Double,

    @SerializedName(value = "fav")
    var fav: Boolean
)
