/*
 * An order summary parsed by Gson: its id, and its date, status and from_date as strings.
 */
package com.zaltetec.kakaw.model.order

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Order(
        @SerializedName("id") val id: Int,
        @SerializedName("date") val date: String,
        @SerializedName("status") val status: String,
        @SerializedName("from_date") val from_date: String
)
