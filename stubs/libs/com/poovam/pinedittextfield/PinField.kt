/*
 * Stand-in for PinField of the pin edit text field library (com.poovam:pinedittextfield), which no
 * registry here serves. It is a small stand-in written from the app's calls:
 * setOnTextCompleteListener(OnTextCompleteListener) and the EditText text, inflatable from XML.
 */
package com.poovam.pinedittextfield

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * A plain edit text that holds numberOfFields characters: android:maxLength from XML, 4 when that
 * is not given. Once the text reaches that length the listener is told; when it returns true the
 * keyboard is hidden.
 */
class PinField : AppCompatEditText {
    constructor(context: Context) : super(context) {
        setUp(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUp(attrs)
    }

    private var numberOfFields = DEFAULT_NUMBER_OF_FIELDS
    private var onTextCompleteListener: OnTextCompleteListener? = null

    private fun setUp(attrs: AttributeSet?) {
        numberOfFields = attrs?.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_NUMBER_OF_FIELDS)
            ?: DEFAULT_NUMBER_OF_FIELDS
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(numberOfFields))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == numberOfFields) {
                    if (onTextCompleteListener?.onTextComplete(s.toString()) == true) {
                        val inputMethodManager =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }
        })
    }

    fun setOnTextCompleteListener(listener: OnTextCompleteListener?) {
        onTextCompleteListener = listener
    }

    interface OnTextCompleteListener {
        /** Returns true to hide the keyboard. */
        fun onTextComplete(enteredText: String): Boolean
    }

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        private const val DEFAULT_NUMBER_OF_FIELDS = 4
    }
}
