package com.zaltetec.kakaw.util

import android.content.Context
import android.widget.VideoView

/**
 * A VideoView that takes all the space its parent offers (the whole screen as the splash content
 * view), stretching the video instead of keeping its aspect ratio.
 */
class FullScreenVideoView(context: Context) : VideoView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
    }
}
