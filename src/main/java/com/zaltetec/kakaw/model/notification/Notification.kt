package com.zaltetec.kakaw.model.notification

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.product.Product
import java.util.ArrayList

/**
 * read is 0 while unread. The routing fields use the same keys as Banner: "multi_product_id"
 * fills a Product list and "multi_product" stays a raw string.
 */
@Keep
data class Notification(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("message") val message: String,
        @SerializedName("read") var read: Int,
        @SerializedName("order_id") val order_id: Int?,
        @SerializedName("product_id") val product_id: Int?,
        @SerializedName("cat_id") val cat_id: Int?,
        @SerializedName("url") val url: String?,
        @SerializedName("multi_product") val multiProducts: String?,
        @SerializedName("multi_product_id") val products: ArrayList<Product>?
)
