/*
 * Stand-in for the SliderView of the auto image slider library (com.smarteist:autoimageslider),
 * which no registry here serves. It is a small stand-in written from the app's calls:
 * setSliderAdapter(adapter) / the sliderAdapter property and startAutoCycle(), inflatable from XML.
 */
package com.smarteist.autoimageslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Shows one page of its adapter at a time. startAutoCycle() moves to the next page every
 * AUTO_CYCLE_DELAY ms, wrapping around after the last one; cycling pauses while the view is
 * detached from its window.
 */
class SliderView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val cycleHandler = Handler(Looper.getMainLooper())
    private var autoCycle = false
    private var currentPagePosition = 0

    private val cycleRunnable = object : Runnable {
        override fun run() {
            val count = sliderAdapter?.getCount() ?: 0
            if (count > 1) showPage((currentPagePosition + 1) % count)
            cycleHandler.postDelayed(this, AUTO_CYCLE_DELAY)
        }
    }

    /** The setter has another JVM name so that setSliderAdapter(adapter) can exist beside it. */
    var sliderAdapter: SliderViewAdapter<*>? = null
        @JvmName("setSliderAdapterProperty")
        set(value) {
            field?.onDataSetChanged = null
            field = value
            value?.onDataSetChanged = { showPage(currentPagePosition) }
            showPage(0)
        }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        sliderAdapter = adapter
    }

    fun startAutoCycle() {
        autoCycle = true
        cycleHandler.removeCallbacks(cycleRunnable)
        cycleHandler.postDelayed(cycleRunnable, AUTO_CYCLE_DELAY)
    }

    private fun showPage(position: Int) {
        removeAllViews()
        val adapter = sliderAdapter ?: return
        val count = adapter.getCount()
        if (count == 0) {
            currentPagePosition = 0
            return
        }
        currentPagePosition = if (position in 0 until count) position else 0
        addView(adapter.createPage(this, currentPagePosition))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoCycle) startAutoCycle()
    }

    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(cycleRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val AUTO_CYCLE_DELAY = 4000L
    }
}
