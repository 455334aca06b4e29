package com.zaltetec.kakaw.model.category

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * JSON body giving the page size of a list request.
 */
@Keep
data class Count(
        @SerializedName("count") val count: String
)
