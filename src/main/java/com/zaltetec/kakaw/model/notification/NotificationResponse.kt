/*
 * One page of notifications parsed by Gson, with pages the total page count.
 */
package com.zaltetec.kakaw.model.notification

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NotificationResponse(
        @SerializedName("data") val data: List<Notification>,
        @SerializedName("pages") val pages: Int
)
