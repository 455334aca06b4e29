/*
 * Gson model of the about reply: the three nullable texts shown on the info screens.
 */
package com.zaltetec.kakaw.model.about

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class About(
        @SerializedName("about") val about: String?,
        @SerializedName("privacy") val privacy: String?,
        @SerializedName("conditions") val conditions: String?
)
