/*
 * JSON body of a profile update. By default Gson leaves out a null field.
 */
package com.zaltetec.kakaw.model.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateProfile(
        @SerializedName("first_name") val first_name: String?,
        @SerializedName("avatar") val avatar: String?
)
