/*
 * Stand-in for ImagePicker of the image picker library (com.github.dhaval2404:imagepicker), which no
 * registry here serves. It is a small stand-in written from the app's calls:
 * ImagePicker.with(fragment).crop().compress(kb).maxResultSize(width, height).start().
 */
package com.github.dhaval2404.imagepicker

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * start() opens ImagePickerActivity for a result with REQUEST_CODE. The fragment receives in
 * onActivityResult RESULT_OK and a file: Uri of a JPEG copy of the picked image, scaled to fit
 * maxResultSize and compressed to about compress(kb) kilobytes, or RESULT_CANCELED.
 * This stand-in has no crop screen: crop() is accepted and the image is kept whole.
 */
class ImagePicker {
    class Builder(private val fragment: Fragment) {
        private var maxSizeKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun crop(): Builder = this

        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        @Suppress("DEPRECATION")
        fun start() {
            val intent = Intent(fragment.requireContext(), ImagePickerActivity::class.java)
                .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb)
                .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 2404
        internal const val EXTRA_MAX_SIZE_KB = "extra.max_size_kb"
        internal const val EXTRA_MAX_WIDTH = "extra.max_width"
        internal const val EXTRA_MAX_HEIGHT = "extra.max_height"

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment)
    }
}
