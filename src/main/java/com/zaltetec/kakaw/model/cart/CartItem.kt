package com.zaltetec.kakaw.model.cart

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.product.Product

/**
 * The local cart, stored as Gson JSON under "cartItem". Every field has a default, so CartItem()
 * is an empty cart and products is never null after parsing.
 */
@Keep
data class CartItem(
        @SerializedName("products") val products: ArrayList<Product> = ArrayList(),
        @SerializedName("cart_total") var cart_total: Double = 0.0,
        @SerializedName("notes") var notes: String = "",
        @SerializedName("firstKiloShipping") var firstKiloShipping: Double = 0.0,
        @SerializedName("kiloShippingPrice") var kiloShippingPrice: Double = 0.0,
        @SerializedName("maxOrderWeight") var maxOrderWeight: Double = 0.0
)
