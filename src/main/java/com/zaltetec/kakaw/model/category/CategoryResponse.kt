/*
 * Gson reply of the categories request: one page of categories with the total page count, plus
 * banners that may be null.
 */
package com.zaltetec.kakaw.model.category

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Banner

@Keep
data class CategoryResponse(
        @SerializedName("categories") val categories: PaginationResponse<List<Category>>,
        @SerializedName("banners") val banners: List<Banner>?
)
