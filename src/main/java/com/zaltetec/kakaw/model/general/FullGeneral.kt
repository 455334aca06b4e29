package com.zaltetec.kakaw.model.general

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply envelope of most endpoints. Success is status true with code 200; data may be absent.
 */
@Keep
data class FullGeneral<T>(
        @SerializedName("code") val code: Int,
        @SerializedName("data") val data: T? = null,
        @SerializedName("status") val status: Boolean,
        @SerializedName("message") val message: String?
)
