package com.zaltetec.kakaw.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.cart.CartItem
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody as textToRequestBody
import okio.Buffer

/**
 * Shared helpers: the "shared" preferences file (also read and written directly by
 * MyFirebaseMassagingService), the cart stored in it as Gson JSON under "cartItem", page titles,
 * locale, images and plain-text multipart parts.
 */
object Constant {

    fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("shared", Context.MODE_PRIVATE)
    }

    /**
     * A fresh editor on every call; callers apply or commit it themselves.
     */
    fun getSharedEditor(context: Context): SharedPreferences.Editor {
        return getSharedPreferences(context).edit()
    }

    /**
     * CartFragment and CheckoutFragment also write "cartItem" directly with Gson, so the key and the
     * format stay the same here. With nothing stored (first start, or after the preferences were
     * cleared) an empty cart is returned.
     */
    fun loadCart(context: Context): CartItem {
        val cartJson = getSharedPreferences(context).getString("cartItem", "")
        if (cartJson.isNullOrEmpty()) {
            return CartItem()
        }
        return Gson().fromJson(cartJson, CartItem::class.java)
    }

    fun saveCart(context: Context, cart: CartItem) {
        getSharedEditor(context).putString("cartItem", Gson().toJson(cart)).apply()
    }

    /**
     * Sums priceAfter (or priceBefore when priceAfter is empty) times cartQuantity over the cart's
     * products, without shipping. Some callers ignore the result and read cart_total, so the sum is
     * also stored there. E.g. prices "2.5" x 2 and "1" x 3 give 8.0.
     */
    fun calculateCart(cart: CartItem, context: Context): Double {
        var total = 0.0
        for (product in cart.products) {
            val price = if (product.priceAfter.isEmpty()) product.priceBefore else product.priceAfter
            total += price.toDouble() * product.cartQuantity
        }
        cart.cart_total = total
        return total
    }

    /**
     * Under the Arabic locale String.format and SimpleDateFormat write Arabic-Indic digits; they
     * become ASCII digits here so the text can be parsed back, e.g. "١٢:٠٥" gives "12:05".
     */
    fun replaceArabicDigits(text: String): String {
        val result = StringBuilder(text.length)
        for (c in text) {
            result.append(
                when (c) {
                    in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
                    in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
                    else -> c
                }
            )
        }
        return result.toString()
    }

    /**
     * Writes MainActivity's title view pageTitleTV and removes any icon from it.
     */
    fun setPageTitle(activity: Activity, title: String?) {
        setPageTitle(activity, title, 0)
    }

    /**
     * Writes MainActivity's title view pageTitleTV with icon as its end drawable (0 = none).
     */
    fun setPageTitle(activity: Activity, title: String?, icon: Int) {
        val pageTitle = activity.findViewById<TextView>(R.id.pageTitleTV)!!
        pageTitle.text = title ?: ""
        pageTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
    }

    /**
     * Applies the language to the default locale and to the context's resources. It does not save
     * "LANG"; callers do that.
     */
    @Suppress("DEPRECATION")
    fun setLanguage(lang: String, context: Context) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun setImage(context: Context, url: String?, imageView: ImageView, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView)
    }

    /**
     * A plain-text multipart part. okhttp's own String.toRequestBody is imported under another
     * name, so these calls do not resolve to themselves. The extension forms below have their own
     * JVM names because their JVM signatures equal those of the plain forms.
     */
    fun toRequestBody(value: String): RequestBody {
        return value.textToRequestBody("text/plain".toMediaTypeOrNull())
    }

    fun toRequestBody(value: Int): RequestBody {
        return toRequestBody(value.toString())
    }

    @JvmName("stringToRequestBody")
    fun String.toRequestBody(): RequestBody {
        return toRequestBody(this)
    }

    @JvmName("intToRequestBody")
    fun Int.toRequestBody(): RequestBody {
        return toRequestBody(this.toString())
    }

    /**
     * The body's content as text, for logging.
     */
    fun bodyToString(body: RequestBody): String {
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }
}
