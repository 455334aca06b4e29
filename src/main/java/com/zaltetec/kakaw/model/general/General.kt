package com.zaltetec.kakaw.model.general

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply envelope of the endpoints that return no data.
 */
@Keep
data class General(
        @SerializedName("code") val code: Int,
        @SerializedName("status") val status: Boolean,
        @SerializedName("message") val message: String?
)
