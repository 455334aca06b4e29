/*
 * Maps a banner from JSON through Gson's SerializedName keys into its link, image and target
 * product and category ids.
 */
package com.zaltetec.kakaw.model.product

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class Banner(
    @SerializedName(value = "id")
    var id: Int,

    @SerializedName(value = "url")
    var url: String,

    @SerializedName(value = "image")
    var image: String,

    @SerializedName(value = "product_id")
    val product_id: Int,

    @SerializedName(value = "multi_product_id")
    val products: ArrayList<Product>?,

    @SerializedName(value = "multi_product")
    val multiProducts: String?,

    @SerializedName(value = "cat_id")
    val cat_id: Int
)
