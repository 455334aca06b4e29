// Stand-in for the shop's API server (test scope): a small replacement written from the app's calls
// in network/Api.kt. This file holds the seed data classes and the loader of stubs/backend/data.json.
package com.zaltetec.kakaw.backend

import com.google.gson.Gson
import java.io.File

/**
 * The seed file, read once into these classes. Texts come in pairs (`title_ar` / `title_en`) and
 * are picked by the request's `lang` header. Every parameter has a default, so Kotlin gives each
 * class a no-argument constructor and Gson keeps the defaults for keys the file leaves out.
 */
class Seed(
    val countries: List<SeedCountry> = emptyList(),
    val settings: SeedSettings = SeedSettings(),
    val cities: List<SeedCity> = emptyList(),
    val categories: List<SeedCategory> = emptyList(),
    val products: List<SeedProduct> = emptyList(),
    val banners: List<SeedBanner> = emptyList(),
    val delivery_types: List<SeedDeliveryType> = emptyList(),
    val times: List<SeedText> = emptyList(),
    val payment_methods: List<SeedText> = emptyList(),
    val promo_codes: List<SeedPromo> = emptyList(),
    val pages: Map<String, String> = emptyMap(),
    val new_user: SeedNewUser = SeedNewUser()
) {
    companion object {
        /**
         * Reads the file named by the system property `kakaw.backend.data` (default
         * `stubs/backend/data.json`, relative to the working directory), or else `data.json` on
         * the class path.
         */
        fun load(): Seed {
            val file = File(System.getProperty("kakaw.backend.data", "stubs/backend/data.json"))
            val text = if (file.isFile) file.readText()
            else Seed::class.java.getResource("/data.json")?.readText()
                ?: error("seed file not found: ${file.absolutePath}")
            return Gson().fromJson(text, Seed::class.java)
        }
    }
}

fun text(lang: String, ar: String, en: String) = if (lang == "en") en else ar

class SeedCountry(
    val id: Int = 0, val title_ar: String = "", val title_en: String = "", val image: String = "",
    val coin_name: String = "", val coin_name_en: String = "", val phone_code: String = "",
    val regus: String = "", val country_money: String = ""
)

class SeedSettings(
    var android_version: String = "1.0", var forceUpdate: Boolean = false, var forceClose: Boolean = false,
    val activation_url: String = "", val shipping_price_first_kilo: Double = 0.0,
    val shipping_price_per_kilo_after_first: Double = 0.0, val maximum_order_weight: Double = 0.0,
    var lockOrders: Boolean = false, val order_hour_difference: Int = 2,
    val instagram: String = "", val facebook: String = "", val snap: String = "", val twitter: String = "",
    val whats: String = "", val tikTok: String = "", val driver_mobile: String = ""
)

class SeedCity(
    val id: Int = 0, val country_id: Int = 0, val title_ar: String = "", val title_en: String = "",
    val regions: List<SeedRegion> = emptyList()
)

class SeedRegion(
    val id: Int = 0, val title_ar: String = "", val title_en: String = "",
    val order_limit: Double = 0.0, val delivery_cost: Double = 0.0
)

class SeedCategory(
    val id: Int = 0, val parent_id: Int = 0, val title_ar: String = "", val title_en: String = "",
    val image: String = ""
)

/** `stock` and `sold` change as orders are placed. */
class SeedProduct(
    val id: Int = 0, val cat_id: Int = 0, val title_ar: String = "", val title_en: String = "",
    val image: String = "", val images: List<String> = emptyList(), val price: Double = 0.0,
    val offer_price: Double = 0.0, val end_offer: String = "", var stock: Int = 0,
    val weight: Double = 0.0, val order_limit: Int = 0, var sold: Int = 0
)

/** `place`: up_banner, up_banner_second, pop_up_banner, orders_banners, orders_pop_up or categories. */
class SeedBanner(
    val id: Int = 0, val place: String = "", val image: String = "", val product_id: Int = 0,
    val cat_id: Int = 0, val multi_product_id: List<Int> = emptyList(), val multi_product: String = "",
    val url: String = ""
)

class SeedDeliveryType(
    val id: Int = 0, val title_ar: String = "", val title_en: String = "", val time_from: String = "",
    val time_to: String = "", val sat: Int = 0, val sun: Int = 0, val mon: Int = 0, val tue: Int = 0,
    val wed: Int = 0, val thu: Int = 0, val fri: Int = 0
)

/** A titled entry: payment methods and working times. */
class SeedText(val id: Int = 0, val title_ar: String = "", val title_en: String = "")

/** `discount_type` "fixed_number" (an amount) or "percent"; `code_max` 0 = no maximum. */
class SeedPromo(
    val code: String = "", val discount_type: String = "", val discount: Double = 0.0,
    val code_limit: Double = 0.0, val code_max: Int = 0
)

class SeedNewUser(val credit: Double = 0.0, val notifications: List<SeedNotification> = emptyList())

/** One target is set: order_id, product_id, multi_product, multi_product_id, cat_id or url. */
class SeedNotification(
    val title_ar: String = "", val title_en: String = "", val message_ar: String = "",
    val message_en: String = "", val order_id: Int = 0, val product_id: Int = 0, val cat_id: Int = 0,
    val multi_product: String = "", val multi_product_id: List<Int> = emptyList(), val url: String = ""
)
