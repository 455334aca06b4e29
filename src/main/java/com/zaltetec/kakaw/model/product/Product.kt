package com.zaltetec.kakaw.model.product

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Kept for Gson reflection; parcelled into bundles and stored inside the local cart. The keys are
 * those of OrderProduct. Prices arrive as strings, and priceAfter is "" when there is no
 * discount. cartQuantity is the quantity in the local cart.
 */
@Keep
@Parcelize
data class Product(
    @SerializedName(value = "id")
    val id: Int,

    @SerializedName(value = "title")
    val title: String,

    @SerializedName(value = "image")
    val image: String,

    @SerializedName(value = "price_before")
    var priceBefore: String,

    @SerializedName(value = "price_after")
    var priceAfter: String,

    @SerializedName(value = "weight")
    val weight: Double,

    @SerializedName(value = "quntaty")
    val quntaty: Int,

    @SerializedName(value = "order_limit")
    val order_limit: Int,

    @SerializedName(value = "end_offer")
    val end_offer: String?,

    @SerializedName(value = "fav")
    var fav: Boolean = false,

    @SerializedName(value = "cartQuantity")
    var cartQuantity: Int = 0
) : Parcelable
