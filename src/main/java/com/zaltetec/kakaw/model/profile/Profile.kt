package com.zaltetec.kakaw.model.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * credit is the wallet balance as a numeric string; disable marks an account to log out.
 */
@Keep
data class Profile(
        @SerializedName("first_name") val first_name: String,
        @SerializedName("mobile") val mobile: String,
        @SerializedName("avatar") val avatar: String?,
        @SerializedName("address") val address: Address?,
        @SerializedName("credit") val credit: String?,
        @SerializedName("disable") val disable: Boolean
)
