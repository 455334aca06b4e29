package com.zaltetec.kakaw.model.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Sent as the JSON body of address add/edit and passed between screens as Gson JSON. region is
 * filled only by the server, so it comes after the 16 values the app passes.
 */
@Keep
data class Address(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("city_id") val city_id: Int,
        @SerializedName("region_id") val region_id: Int,
        @SerializedName("street") val street: String,
        @SerializedName("strName") val strName: String,
        @SerializedName("block") val block: String?,
        @SerializedName("avenue") val avenue: String?,
        @SerializedName("building") val building: String,
        @SerializedName("flat") val flat: String?,
        @SerializedName("floor") val floor: String,
        @SerializedName("type") val type: String,
        @SerializedName("mobile") val mobile: String,
        @SerializedName("notes") val notes: String,
        @SerializedName("lat") val lat: String,
        @SerializedName("default") var default: Boolean,
        @SerializedName("region") val region: DeliveryRegion? = null
)
