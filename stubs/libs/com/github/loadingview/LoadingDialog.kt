/*
 * Stand-in for LoadingDialog of the loading view library (com.github.loadingview), which no registry
 * here serves. It is a small stand-in written from the app's calls: LoadingDialog.get(activity),
 * show() and hide().
 */
package com.github.loadingview

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A non-cancellable dialog holding only a spinning ProgressBar, built in code.
 */
class LoadingDialog private constructor(activity: Activity) {
    private val dialog = Dialog(activity)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(activity))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
    }

    fun show() {
        dialog.show()
    }

    fun hide() {
        dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun get(activity: Activity): LoadingDialog = LoadingDialog(activity)
    }
}
