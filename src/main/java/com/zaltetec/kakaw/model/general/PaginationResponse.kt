package com.zaltetec.kakaw.model.general

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One page of a list; pages is the total number of pages.
 */
@Keep
data class PaginationResponse<T>(
        @SerializedName("data") val data: T?,
        @SerializedName("pages") val pages: Int
)
