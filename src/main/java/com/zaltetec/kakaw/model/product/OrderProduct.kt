/*
 * Maps one ordered item from JSON through Gson keys into its title, id, image, count, prices,
 * weight, offer end, quantity and order limit; prices stay strings while weight is a Double.
 */
package com.zaltetec.kakaw.model.product

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The default of 0 for number applies only when Kotlin code calls the constructor without it, and
 * the key quntaty must match the JSON spelling exactly.
 */
@Keep
data class OrderProduct (
    @SerializedName(value = "title")
    var title: String,

    @SerializedName(value = "item_id")
    var item_id: Int,

    @SerializedName(value = "image")
    var image: String,

    @SerializedName(value = "number")
    var number: Int = 0,


    @SerializedName(value = "price")
    var price: String,

    @SerializedName(value = "weight")
    var weight: Double,


    @SerializedName(value = "price_before")
    var priceBefore: String,

    @SerializedName(value = "price_after")
    var priceAfter: String,

    @SerializedName(value = "end_offer")
    var end_offer: String,

    @SerializedName(value = "quntaty")
    var quntaty: Int,

    @SerializedName(value = "order_limit")
    var order_limit: Int
)
