package com.zaltetec.kakaw.model.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The token arrives without the "Bearer " prefix.
 */
@Keep
data class Login(
        @SerializedName("user_id") val user_id: Int,
        @SerializedName("token") val token: String
)
