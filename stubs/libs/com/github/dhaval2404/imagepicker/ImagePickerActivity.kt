/*
 * Stand-in for the picking screen of the image picker library (com.github.dhaval2404:imagepicker),
 * which no registry here serves. It is a small stand-in written for ImagePicker.start(): it needs a
 * manifest entry <activity android:name="com.github.dhaval2404.imagepicker.ImagePickerActivity" />.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Opens the system's picker (ACTION_GET_CONTENT, image/ *), copies the chosen image into the cache
 * folder image_picker/ as a JPEG scaled to fit the maximum width and height and compressed until it
 * is at most the maximum size in kilobytes (0 = no limit), and returns RESULT_OK with
 * data = Uri.fromFile(copy). Cancelling, or an image that cannot be read, returns RESULT_CANCELED.
 */
class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            try {
                @Suppress("DEPRECATION")
                startActivityForResult(pickIntent, PICK_REQUEST_CODE)
            } catch (ex: ActivityNotFoundException) {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        val copy = if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && picked != null) {
            copyImage(picked)
        } else {
            null
        }
        if (copy != null) {
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(copy)))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun copyImage(uri: Uri): File? {
        val maxWidth = intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0)
        val maxHeight = intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0)
        val maxSizeKb = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0)
        return try {
            // The bounds are read first so that a large photo is decoded already shrunk.
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sampleSize = 1
            while ((maxWidth > 0 && bounds.outWidth / (sampleSize * 2) >= maxWidth) ||
                (maxHeight > 0 && bounds.outHeight / (sampleSize * 2) >= maxHeight)
            ) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            val decoded = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
            val bitmap = scaleToFit(decoded, maxWidth, maxHeight)

            var quality = 90
            var bytes = compress(bitmap, quality)
            while (maxSizeKb > 0 && bytes.size > maxSizeKb * 1024 && quality > 10) {
                quality -= 10
                bytes = compress(bitmap, quality)
            }
            val folder = File(cacheDir, "image_picker")
            folder.mkdirs()
            val file = File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
            file.writeBytes(bytes)
            file
        } catch (ex: IOException) {
            null
        } catch (ex: SecurityException) {
            null
        }
    }

    private fun scaleToFit(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var scale = 1f
        if (maxWidth > 0 && bitmap.width > maxWidth) scale = minOf(scale, maxWidth.toFloat() / bitmap.width)
        if (maxHeight > 0 && bitmap.height > maxHeight) scale = minOf(scale, maxHeight.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        val width = maxOf(1, (bitmap.width * scale).toInt())
        val height = maxOf(1, (bitmap.height * scale).toInt())
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private fun compress(bitmap: Bitmap, quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }

    companion object {
        private const val PICK_REQUEST_CODE = 1
    }
}
