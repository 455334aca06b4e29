/*
 * Holds one order's details as read from JSON by Gson, with each property filled from the key
 * named in its @SerializedName annotation, including nested promo code, country, address and
 * product objects.
 */
package com.zaltetec.kakaw.model.order

import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.model.product.OrderProduct
import com.zaltetec.kakaw.model.profile.Address

/**
 * Gson fills the properties by reflection, so a key absent from the JSON can leave even a
 * non-nullable property null; only promo_code, credit and wallet_payment are declared nullable.
 * Most amounts arrive as String, but cost_delivery is a Double read from a different key than
 * delivery_cost.
 */
data class OrderDetails(
        @SerializedName("id") val id: Int,
        @SerializedName("status") val status: String,
        @SerializedName("total") val total: String,
        @SerializedName("payment") val payment: String,
        @SerializedName("delivery") val delivery: String,
        @SerializedName("delivery_cost") val delivery_cost: String,
        @SerializedName("promo_code") val promo_code: PromoCode?,
        @SerializedName("delivery_type") val delivery_type: Int,
        @SerializedName("delivery_type_title") val delivery_type_title: String,
        @SerializedName("time_id") val time_id: String,
        @SerializedName("use_credit") val use_credit: Int,
        @SerializedName("credit") val credit: String?,
        @SerializedName("notes") val notes: String,
        @SerializedName("country") val country: Country,
        @SerializedName("cost_delivery") val cost_delivery: Double,
        @SerializedName("from_date") val from_date: String,
        @SerializedName("delivery_date") val delivery_date: String,
        @SerializedName("end_offer") val end_offer: String,
        @SerializedName("address") val address: Address,
        @SerializedName("created_at") val created_at: String,
        @SerializedName("driver_mobile") val driver_mobile: String,
        @SerializedName("wallet_payment") val wallet_payment: String?,
        @SerializedName("products") val products: List<OrderProduct>
)
