package com.zaltetec.kakaw.model.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * JSON body of the account activation request: the code the user typed.
 */
@Keep
data class Activation(
        @SerializedName("code") val code: String
)
