/*
 * Gson wrapper for the saved addresses, read from the addressList key.
 */
package com.zaltetec.kakaw.model.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AddressResponse(
        @SerializedName("addressList") val addressList: List<Address>
)
