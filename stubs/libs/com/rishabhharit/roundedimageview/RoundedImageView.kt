/*
 * Stand-in for RoundedImageView of com.rishabhharit:roundedimageview, which no registry here serves.
 * It is a small stand-in written from the app's calls: the app uses it as a plain ImageView
 * (visibility, setImageURI, a Glide target), inflatable from XML. Corners are not rounded.
 */
package com.rishabhharit.roundedimageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundedImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
