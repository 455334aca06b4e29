// Stand-in for the shop's API server (test scope): a small replacement written from the app's calls
// in network/Api.kt. This file holds the in-memory store: its state, its rules and the JSON shapes
// it answers with (maps keyed as the app's model classes' @SerializedName values).
package com.zaltetec.kakaw.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil
import kotlin.random.Random

/** A refusal: answered as `{code, status: false, message}`. */
class ApiError(val code: Int, message: String) : Exception(message)

class Upload(val filename: String, val contentType: String?, val bytes: ByteArray)

class User(val id: Int, val phone: String) {
    var name = ""
    var countryId = LOCAL_COUNTRY
    var deviceToken = ""
    var token: String? = null
    var activationCode = ""
    var activated = false
    var credit = 0.0
    var avatar: String? = null
    var defaultAddressId = 0
    var disabled = false
    val favourites = LinkedHashSet<Int>()
}

data class Address(
    val id: Int, val userId: Int, val cityId: Int, val regionId: Int, val street: String,
    val strName: String, val block: String, val avenue: String, val building: String, val flat: String,
    val floor: String, val type: String, val mobile: String, val notes: String, val lat: String
)

class Notice(val id: Int, val userId: Int, val text: SeedNotification) {
    var read = 0
}

class OrderLine(val product: SeedProduct, val number: Int, val price: Double)

class Order(
    val id: Int, val userId: Int, val countryId: Int, val createdAt: LocalDateTime,
    val lines: List<OrderLine>, val address: Address, val payment: SeedText,
    val deliveryType: SeedDeliveryType?, val deliveryDate: String, val deliveryTime: String,
    val notes: String, val promo: SeedPromo?, val discount: Double, val delivery: Double,
    val total: Double, val wallet: Double
) {
    /** One of [STATUSES]' keys. */
    var status = "new"
    /** What the app reported through orders/payment_status (null: nothing reported). */
    var paymentStatus: Int? = null
}

const val LOCAL_COUNTRY = 3
const val PAGE_SIZE = 6

/** Order statuses: key to (Arabic, English) wording. The Arabic ones are those the app maps. */
val STATUSES = linkedMapOf(
    "new" to ("طلب جديد" to "New order"),
    "accepted" to ("تم قبول الطلب" to "Order accepted"),
    "preparing" to ("جاري تجهيز الطلب" to "Preparing the order"),
    "shipped" to ("تم الشحن" to "Shipped"),
    "delivered" to ("تم تأكيد الاستلام" to "Delivered"),
    "cancelled" to ("تم إلغاء الطلب" to "Cancelled")
)
private val COMPLETED = setOf("delivered", "cancelled")

class Store(val seed: Seed, private val root: String) {
    val users = mutableListOf<User>()
    val addresses = mutableListOf<Address>()
    val notices = mutableListOf<Notice>()
    val orders = mutableListOf<Order>()
    val contactMessages = mutableListOf<Map<String, String>>()
    /** Banner id to the number of clicks reported through v3/ads-click. */
    val bannerClicks = mutableMapOf<Int, Int>()
    /** Files served under `<root>uploads/<name>`. */
    val uploads = mutableMapOf<String, Upload>()
    private var nextUserId = 1
    private var nextAddressId = 1
    private var nextNoticeId = 1
    private var nextOrderId = 1001

    // ---------------------------------------------------------------- users

    fun userByToken(token: String?) = if (token.isNullOrEmpty()) null else users.firstOrNull { it.token == token }

    fun register(p: Map<String, String>, lang: String): Any {
        val phone = p["mobile_number"].orEmpty().trim()
        val name = p["first_name"].orEmpty().trim()
        if (phone.isEmpty() || name.isEmpty())
            throw ApiError(422, text(lang, "رقم الهاتف والاسم مطلوبان", "Mobile number and name are required"))
        val user = users.firstOrNull { it.phone == phone } ?: User(nextUserId++, phone).also { user ->
            users += user
            user.credit = seed.new_user.credit
            seed.new_user.notifications.forEach { notices += Notice(nextNoticeId++, user.id, it) }
        }
        user.name = name
        user.countryId = p["country_id"]?.trim()?.toIntOrNull() ?: user.countryId
        user.deviceToken = p["device_token"].orEmpty()
        if (user.token == null) user.token = UUID.randomUUID().toString().replace("-", "")
        newActivationCode(user)
        return linkedMapOf("user_id" to user.id, "token" to user.token)
    }

    /** There is no SMS gateway: the code goes to the server's log. */
    fun newActivationCode(user: User) {
        user.activationCode = Random.nextInt(1000, 10000).toString()
        println("[backend] activation code for ${user.phone}: ${user.activationCode}")
    }

    fun activate(user: User, code: String?, lang: String) {
        if (code?.trim() != user.activationCode)
            throw ApiError(110, text(lang, "كود التفعيل غير صحيح", "Wrong activation code"))
        user.activated = true
    }

    fun logout(user: User) {
        user.token = null
        user.deviceToken = ""
    }

    fun profile(user: User, lang: String) = linkedMapOf(
        "first_name" to user.name, "mobile" to user.phone, "avatar" to user.avatar,
        "address" to addresses.firstOrNull { it.id == user.defaultAddressId }?.let { address(it, user, lang) },
        "credit" to money(user.credit), "disable" to user.disabled
    )

    /** `first_name` renames, `address` (an id, 0 = keep) sets the default address, `avatar` is a file. */
    fun updateUser(user: User, p: Map<String, String>, files: Map<String, Upload>, lang: String): Any {
        p["first_name"]?.trim()?.takeIf { it.isNotEmpty() }?.let { user.name = it }
        val addressId = p.int("address")
        if (addressId > 0) {
            if (addresses.none { it.id == addressId && it.userId == user.id })
                throw ApiError(404, text(lang, "العنوان غير موجود", "Address not found"))
            user.defaultAddressId = addressId
        }
        files["avatar"]?.let { file ->
            val ext = file.filename.substringAfterLast('.', "").takeIf { it.matches(Regex("[A-Za-z0-9]{1,5}")) } ?: "jpg"
            val name = "avatar-${user.id}-${uploads.size + 1}.$ext"
            uploads[name] = file
            user.avatar = root + "uploads/" + name
        }
        return linkedMapOf("first_name" to user.name, "avatar" to user.avatar)
    }

    // ---------------------------------------------------------------- lookups

    fun countries(lang: String) = seed.countries.map { country(it, lang) }

    private fun country(c: SeedCountry, lang: String) = linkedMapOf(
        "id" to c.id, "title" to text(lang, c.title_ar, c.title_en), "is_active" to 1, "image" to img(c.image),
        "coin_name" to c.coin_name, "coin_name_en" to c.coin_name_en, "phone_code" to c.phone_code,
        "regus" to c.regus, "country_money" to c.country_money
    )

    fun setting(user: User?, lang: String) = seed.settings.let { s ->
        linkedMapOf(
            "android_version" to s.android_version, "forceUpdate" to s.forceUpdate, "forceClose" to s.forceClose,
            "activation_url" to s.activation_url, "shipping_price_first_kilo" to s.shipping_price_first_kilo,
            "shipping_price_per_kilo_after_first" to s.shipping_price_per_kilo_after_first,
            "maximum_order_weight" to s.maximum_order_weight, "lockOrders" to s.lockOrders,
            "order_hour_difference" to s.order_hour_difference,
            "orders_banners" to banners("orders_banners", user, lang), "orders_pop_up" to banners("orders_pop_up", user, lang),
            "instagram" to s.instagram, "facebook" to s.facebook, "snap" to s.snap, "twitter" to s.twitter,
            "whats" to s.whats, "tikTok" to s.tikTok
        )
    }

    fun cities(countryId: Int, lang: String) = seed.cities.filter { it.country_id == countryId }.map { city ->
        linkedMapOf(
            "id" to city.id, "country_id" to city.country_id,
            "regions" to city.regions.map {
                linkedMapOf("id" to it.id, "city_id" to city.id, "title" to text(lang, it.title_ar, it.title_en),
                    "title_en" to it.title_en, "is_active" to true)
            },
            "title" to text(lang, city.title_ar, city.title_en), "title_en" to city.title_en, "is_active" to true
        )
    }

    fun paymentMethods(lang: String) = linkedMapOf(
        "data" to seed.payment_methods.map { linkedMapOf("id" to it.id, "title" to text(lang, it.title_ar, it.title_en)) },
        "pages" to 1
    )

    fun deliveryTypes(lang: String) = seed.delivery_types.map {
        linkedMapOf(
            "id" to it.id, "title" to text(lang, it.title_ar, it.title_en), "time_from" to it.time_from,
            "time_to" to it.time_to, "sat" to it.sat, "sun" to it.sun, "mon" to it.mon, "tue" to it.tue,
            "wed" to it.wed, "thu" to it.thu, "fri" to it.fri
        )
    }

    fun times(lang: String) = seed.times.map { linkedMapOf("id" to it.id, "title" to text(lang, it.title_ar, it.title_en)) }

    fun about(lang: String) = linkedMapOf(
        "about" to seed.pages["about_$lang"], "privacy" to seed.pages["privacy_$lang"],
        "conditions" to seed.pages["conditions_$lang"]
    )

    fun contact(user: User?, p: Map<String, String>) {
        contactMessages += p + ("user_id" to (user?.id ?: 0).toString())
    }

    // ---------------------------------------------------------------- catalogue

    private fun offerActive(p: SeedProduct) =
        p.offer_price > 0 && p.end_offer.isNotEmpty() && p.end_offer.take(10) >= LocalDate.now().toString()

    private fun priceOf(p: SeedProduct) = if (offerActive(p)) p.offer_price else p.price

    private fun productOrNull(id: Int) = seed.products.firstOrNull { it.id == id }

    private fun productFields(p: SeedProduct, user: User?, lang: String) = linkedMapOf<String, Any?>(
        "id" to p.id, "title" to text(lang, p.title_ar, p.title_en), "image" to img(p.image),
        "price_before" to money(p.price), "price_after" to if (offerActive(p)) money(p.offer_price) else "",
        "weight" to p.weight, "quntaty" to p.stock, "order_limit" to p.order_limit,
        "end_offer" to if (offerActive(p)) p.end_offer else "", "fav" to (user?.favourites?.contains(p.id) == true)
    )

    private fun product(p: SeedProduct, user: User?, lang: String) = productFields(p, user, lang).apply { put("cartQuantity", 0) }

    fun productDetails(id: Int, user: User?, lang: String): Any {
        val p = productOrNull(id) ?: throw notFound(lang)
        return productFields(p, user, lang).apply { put("images", (listOf(p.image) + p.images).distinct().map { img(it) }) }
    }

    /** `type` 1 most ordered, 2 offers, 3 newest; otherwise `cat_id` (0 = all, a parent covers its children) and `keyword`. */
    fun products(p: Map<String, String>, user: User?, lang: String): Any {
        val list = if (p.containsKey("type")) byType(p.int("type")) else {
            val catId = p.int("cat_id")
            val keyword = p["keyword"].orEmpty().trim()
            seed.products.filter { prod ->
                (catId == 0 || prod.cat_id == catId || seed.categories.any { it.id == prod.cat_id && it.parent_id == catId }) &&
                    (keyword.isEmpty() || prod.title_ar.contains(keyword, true) || prod.title_en.contains(keyword, true))
            }
        }
        return page(list, p.int("page"), PAGE_SIZE) { product(it, user, lang) }
    }

    private fun byType(type: Int) = when (type) {
        1 -> seed.products.sortedByDescending { it.sold }
        2 -> seed.products.filter { offerActive(it) }
        3 -> seed.products.sortedByDescending { it.id }
        else -> emptyList()
    }

    fun home(user: User?, lang: String) = linkedMapOf(
        "newest" to byType(3).take(PAGE_SIZE).map { product(it, user, lang) },
        "offers" to byType(2).take(PAGE_SIZE).map { product(it, user, lang) },
        "mostSells" to byType(1).take(PAGE_SIZE).map { product(it, user, lang) },
        "categories" to seed.categories.filter { it.parent_id == 0 }.map { category(it, lang) },
        "up_banner" to banners("up_banner", user, lang),
        "up_banner_second" to banners("up_banner_second", user, lang),
        "pop_up_banner" to banners("pop_up_banner", user, lang)
    )

    fun interested(user: User?, lang: String) =
        byType(1).filter { it.stock > 0 }.take(4).map { product(it, user, lang) }

    /** Products by ids joined with ",", in that order; unknown ids are skipped. */
    fun productsByIds(ids: String, user: User?, lang: String) =
        ids.split(",").mapNotNull { it.trim().toIntOrNull()?.let(::productOrNull) }.map { product(it, user, lang) }

    /** JSON `count` → the top level with the banners; `parent_id` → that category's subcategories. */
    fun categories(p: Map<String, String>, user: User?, lang: String): Any {
        val parent = p.int("parent_id")
        val list = seed.categories.filter { it.parent_id == parent }
        val size = p.int("count").takeIf { it > 0 } ?: 100
        return linkedMapOf(
            "categories" to page(list, p.int("page"), size) { category(it, lang) },
            "banners" to if (parent == 0) banners("categories", user, lang) else null
        )
    }

    private fun category(c: SeedCategory, lang: String) = linkedMapOf(
        "id" to c.id, "image" to img(c.image), "subCategory" to seed.categories.count { it.parent_id == c.id },
        "title" to text(lang, c.title_ar, c.title_en), "selected" to false
    )

    private fun banners(place: String, user: User?, lang: String) = seed.banners.filter { it.place == place }.map { b ->
        linkedMapOf(
            "id" to b.id, "url" to b.url, "image" to img(b.image), "product_id" to b.product_id,
            "multi_product_id" to b.multi_product_id.mapNotNull(::productOrNull).map { product(it, user, lang) }.ifEmpty { null },
            "multi_product" to b.multi_product.ifEmpty { null }, "cat_id" to b.cat_id
        )
    }

    fun bannerClick(id: Int, lang: String) {
        if (seed.banners.none { it.id == id }) throw notFound(lang)
        bannerClicks[id] = (bannerClicks[id] ?: 0) + 1
    }

    fun setFavourite(user: User, productId: Int, fav: Boolean, lang: String) {
        if (productOrNull(productId) == null) throw notFound(lang)
        if (fav) user.favourites += productId else user.favourites -= productId
    }

    fun favourites(user: User, p: Map<String, String>, lang: String) =
        page(user.favourites.mapNotNull(::productOrNull), p.int("page"), p.int("count").takeIf { it > 0 } ?: 100) {
            product(it, user, lang)
        }

    // ---------------------------------------------------------------- addresses

    private fun regionOf(regionId: Int) =
        seed.cities.firstNotNullOfOrNull { city -> city.regions.firstOrNull { it.id == regionId }?.let { city to it } }

    fun addresses(user: User, lang: String) =
        linkedMapOf("addressList" to addresses.filter { it.userId == user.id }.map { address(it, user, lang) })

    private fun address(a: Address, user: User, lang: String): Map<String, Any?> {
        val region = regionOf(a.regionId)?.second
        val title = region?.let { text(lang, it.title_ar, it.title_en) } ?: ""
        return linkedMapOf(
            "id" to a.id, "title" to title, "city_id" to a.cityId, "region_id" to a.regionId,
            "street" to a.street, "strName" to a.strName, "block" to a.block, "avenue" to a.avenue,
            "building" to a.building, "flat" to a.flat, "floor" to a.floor, "type" to a.type,
            "mobile" to a.mobile, "notes" to a.notes, "lat" to a.lat, "default" to (a.id == user.defaultAddressId),
            "region" to region?.let { linkedMapOf("title" to title, "order_limit" to it.order_limit, "delivery_cost" to it.delivery_cost) }
        )
    }

    /** address/add (`edit` false) and address/edit (the body's `id`); `default` true makes it the default. */
    fun saveAddress(user: User, p: Map<String, String>, edit: Boolean, lang: String) {
        val old = if (edit) addresses.firstOrNull { it.id == p.int("id") && it.userId == user.id } ?: throw notFound(lang) else null
        val (city, region) = regionOf(p.int("region_id"))
            ?: throw ApiError(422, text(lang, "من فضلك اختر المنطقة", "Please choose a region"))
        val street = p["street"].orEmpty()
        val address = Address(
            old?.id ?: nextAddressId++, user.id, city.id, region.id, street, p["strName"] ?: street,
            p["block"].orEmpty(), p["avenue"].orEmpty(), p["building"].orEmpty(), p["flat"].orEmpty(),
            p["floor"].orEmpty(), p["type"].orEmpty(), p["mobile"].orEmpty(), p["notes"].orEmpty(), p["lat"].orEmpty()
        )
        if (old != null) addresses[addresses.indexOf(old)] = address else addresses += address
        if (p["default"] == "true") user.defaultAddressId = address.id
    }

    // ---------------------------------------------------------------- notifications

    fun notifications(user: User, p: Map<String, String>, lang: String) =
        page(notices.filter { it.userId == user.id }.reversed(), p.int("page"), p.int("count").takeIf { it > 0 } ?: 100) { n ->
            val s = n.text
            linkedMapOf<String, Any?>(
                "id" to n.id, "title" to text(lang, s.title_ar, s.title_en),
                "message" to text(lang, s.message_ar, s.message_en), "read" to n.read
            ).apply {
                if (s.order_id != 0) put("order_id", s.order_id)
                if (s.product_id != 0) put("product_id", s.product_id)
                if (s.cat_id != 0) put("cat_id", s.cat_id)
                if (s.url.isNotEmpty()) put("url", s.url)
                if (s.multi_product.isNotEmpty()) put("multi_product", s.multi_product)
                if (s.multi_product_id.isNotEmpty())
                    put("multi_product_id", s.multi_product_id.mapNotNull(::productOrNull).map { product(it, user, lang) })
            }
        }

    fun readNotification(user: User, id: Int, lang: String) {
        (notices.firstOrNull { it.id == id && it.userId == user.id } ?: throw notFound(lang)).read = 1
    }

    private fun notifyOrder(order: Order, ar: String, en: String) {
        notices += Notice(nextNoticeId++, order.userId, SeedNotification(
            "طلب رقم ${order.id}", "Order #${order.id}", ar, en, order_id = order.id))
    }

    // ---------------------------------------------------------------- checkout and orders

    private fun findPromo(code: String, lang: String) = seed.promo_codes.firstOrNull { it.code.equals(code.trim(), true) }
        ?: throw ApiError(404, text(lang, "كود الخصم غير صحيح", "Invalid promo code"))

    fun checkPromo(code: String?, lang: String) = findPromo(code.orEmpty(), lang).let {
        linkedMapOf(
            "code" to it.code, "code_limit" to money(it.code_limit), "code_max" to it.code_max.takeIf { max -> max > 0 },
            "discount_type" to it.discount_type, "discount" to promoDiscount(it)
        )
    }

    private fun promoDiscount(promo: SeedPromo) =
        if (promo.discount_type == "fixed_number") money(promo.discount) else number(promo.discount)

    /**
     * The multipart parts of v3/orders/checkout: total, address_id, payment_method, notes, use_credit,
     * products ([{"id", "number"}]), delivery_cost, delivery_type, delivery_date, delivery_time,
     * promo_code, wallet, flag. Amounts are recomputed from the store; the client's are not used.
     */
    fun checkout(user: User, p: Map<String, String>, countryId: Int, lang: String): Any {
        if (seed.settings.lockOrders) throw ApiError(403, text(lang, "الطلبات متوقفة حالياً", "Orders are paused for now"))
        val lines = parseLines(p["products"], lang)
        val address = addresses.firstOrNull { it.id == p.int("address_id") && it.userId == user.id }
            ?: throw ApiError(422, text(lang, "من فضلك اختر العنوان", "Please choose an address"))
        val payment = seed.payment_methods.firstOrNull { it.id == p.int("payment_method") }
            ?: throw ApiError(422, text(lang, "من فضلك اختر طريقة الدفع", "Please choose a payment method"))
        val deliveryType = seed.delivery_types.firstOrNull { it.id == p.int("delivery_type") }
        if (countryId == LOCAL_COUNTRY && (deliveryType == null ||
                deliveryType.id == 1 && (p["delivery_date"].isNullOrEmpty() || p["delivery_time"].isNullOrEmpty())))
            throw ApiError(422, text(lang, "من فضلك اختر موعد التوصيل", "Please choose the delivery time"))
        for ((product, number) in lines) {
            val limit = if (offerActive(product)) minOf(product.stock, product.order_limit) else product.stock
            if (number > limit) throw ApiError(422, text(lang,
                "الكمية المتاحة من ${product.title_ar}: $limit", "Only $limit available of ${product.title_en}"))
        }
        val sum = lines.sumOf { (product, number) -> priceOf(product) * number }
        val promo = p["promo_code"]?.takeIf { it.isNotBlank() }?.let { findPromo(it, lang) }
        if (promo != null && (sum < promo.code_limit || promo.code_max > 0 && sum > promo.code_max))
            throw ApiError(422, text(lang, "كود الخصم لا ينطبق على هذا الطلب", "The promo code does not apply to this order"))
        val discount = when {
            promo == null -> 0.0
            promo.discount_type == "fixed_number" -> minOf(promo.discount, sum)
            else -> sum * promo.discount / 100
        }
        val delivery = if (countryId == LOCAL_COUNTRY) regionOf(address.regionId)?.second?.delivery_cost ?: 0.0
        else shipping(lines.sumOf { (product, number) -> product.weight * number }, lang)
        val total = round3(sum - discount + delivery)
        val now = LocalDateTime.now()
        if (p["flag"] != "0" && orders.any { it.userId == user.id && it.createdAt.isAfter(now.minusHours(1)) })
            throw ApiError(1000, text(lang, "لديك طلب خلال الساعة الماضية، هل تريد إرسال طلب جديد؟",
                "You placed an order within the last hour. Place another one?"))
        val wallet = if (p["use_credit"] == "1") minOf(user.credit, total) else 0.0
        val order = Order(
            nextOrderId++, user.id, countryId, now, lines.map { (product, number) -> OrderLine(product, number, priceOf(product)) },
            address, payment, deliveryType, p["delivery_date"].orEmpty(), p["delivery_time"].orEmpty(),
            p["notes"].orEmpty(), promo, round3(discount), delivery, total, round3(wallet)
        )
        orders += order
        user.credit = round3(user.credit - wallet)
        lines.forEach { (product, number) -> product.stock -= number; product.sold += number }
        notifyOrder(order, "تم استلام طلبك", "Your order was received")
        return linkedMapOf("order_id" to order.id.toString(), "url" to if (payment.id == 3 || payment.id == 4) "${root}pay/${order.id}" else null)
    }

    private fun parseLines(json: String?, lang: String): List<Pair<SeedProduct, Int>> {
        val lines = try {
            Gson().fromJson(json.orEmpty(), JsonArray::class.java)?.map { it.asJsonObject } ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }.map { (productOrNull(it.get("id")?.asInt ?: 0) ?: throw notFound(lang)) to (it.get("number")?.asInt ?: 0) }
        if (lines.isEmpty() || lines.any { it.second < 1 })
            throw ApiError(422, text(lang, "السلة فارغة", "The cart is empty"))
        return lines
    }

    /** Shipping outside the local country: the first kilo, then each started kilo after it. */
    private fun shipping(weight: Double, lang: String): Double {
        val s = seed.settings
        if (s.maximum_order_weight > 0 && weight > s.maximum_order_weight)
            throw ApiError(422, text(lang, "الوزن أكبر من الحد المسموح", "The order is heavier than allowed"))
        return round3(s.shipping_price_first_kilo + ceil(maxOf(weight - 1, 0.0)) * s.shipping_price_per_kilo_after_first)
    }

    private fun userOrder(user: User, id: Int, lang: String) =
        orders.firstOrNull { it.id == id && it.userId == user.id } ?: throw notFound(lang)

    fun orders(user: User, completed: Boolean, p: Map<String, String>, lang: String) =
        page(orders.filter { it.userId == user.id && (it.status in COMPLETED) == completed }.reversed(),
            p.int("page"), p.int("count").takeIf { it > 0 } ?: PAGE_SIZE) {
            linkedMapOf("id" to it.id, "date" to it.createdAt.toLocalDate().toString(),
                "status" to statusText(it.status, lang), "from_date" to ago(it.createdAt, lang))
        }

    fun orderDetails(user: User, id: Int, lang: String): Any {
        val o = userOrder(user, id, lang)
        val country = seed.countries.firstOrNull { it.id == o.countryId } ?: seed.countries.first()
        return linkedMapOf(
            "id" to o.id, "status" to statusText(o.status, lang), "total" to money(o.total),
            "payment" to text(lang, o.payment.title_ar, o.payment.title_en),
            "delivery" to (o.deliveryType?.let { text(lang, it.title_ar, it.title_en) } ?: text(lang, "شحن دولي", "International shipping")),
            "delivery_cost" to money(o.delivery),
            "promo_code" to o.promo?.let {
                if (it.discount_type == "fixed_number") linkedMapOf("type" to 1, "discount" to money(it.discount), "percent" to 0.0)
                else linkedMapOf("type" to 2, "discount" to number(it.discount), "percent" to it.discount)
            },
            "delivery_type" to (o.deliveryType?.id ?: 0),
            "delivery_type_title" to (o.deliveryType?.let { text(lang, it.title_ar, it.title_en) } ?: ""),
            "time_id" to o.deliveryTime, "use_credit" to if (o.wallet > 0) 1 else 0, "credit" to money(user.credit),
            "notes" to o.notes, "country" to country(country, lang), "cost_delivery" to o.delivery,
            "from_date" to ago(o.createdAt, lang), "delivery_date" to o.deliveryDate, "end_offer" to "",
            "address" to address(o.address, user, lang),
            "created_at" to o.createdAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'")),
            "driver_mobile" to seed.settings.driver_mobile,
            "wallet_payment" to if (o.wallet > 0) money(o.wallet) else null,
            "products" to o.lines.map { line ->
                productFields(line.product, user, lang).apply {
                    remove("id"); remove("fav")
                    put("item_id", line.product.id); put("number", line.number); put("price", money(line.price))
                }
            }
        )
    }

    /** orders/payment_status: recorded as the app reports it. */
    fun paymentStatus(user: User, orderId: Int, status: Int, lang: String) {
        userOrder(user, orderId, lang).paymentStatus = status
    }

    /** Stands in for the shop's staff moving an order on (a key of [STATUSES]); the user is notified. */
    fun setOrderStatus(orderId: Int, status: String) {
        val order = orders.first { it.id == orderId }
        require(status in STATUSES) { "unknown status $status" }
        order.status = status
        notifyOrder(order, STATUSES.getValue(status).first, STATUSES.getValue(status).second)
    }

    private fun statusText(status: String, lang: String) = STATUSES.getValue(status).let { text(lang, it.first, it.second) }

    private fun ago(time: LocalDateTime, lang: String): String {
        val minutes = Duration.between(time, LocalDateTime.now()).toMinutes()
        return when {
            minutes < 1 -> text(lang, "الآن", "just now")
            minutes < 60 -> text(lang, "منذ $minutes دقيقة", "$minutes minutes ago")
            minutes < 24 * 60 -> text(lang, "منذ ${minutes / 60} ساعة", "${minutes / 60} hours ago")
            else -> text(lang, "منذ ${minutes / (24 * 60)} يوم", "${minutes / (24 * 60)} days ago")
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun notFound(lang: String) = ApiError(404, text(lang, "غير موجود", "Not found"))

    private fun img(path: String) = if (path.isEmpty() || path.startsWith("http")) path else root + "images/" + path

    private fun <T> page(list: List<T>, page: Int, size: Int, render: (T) -> Any?) = linkedMapOf(
        "data" to list.drop((maxOf(page, 1) - 1) * size).take(size).map(render),
        "pages" to (list.size + size - 1) / size
    )
}

fun Map<String, String>.int(key: String) = this[key]?.trim()?.toIntOrNull() ?: 0

fun round3(value: Double) = Math.round(value * 1000) / 1000.0

/** Amounts travel as strings with three decimals, e.g. "1.500". */
fun money(value: Double) = String.format(Locale.US, "%.3f", value)

/** A plain number without trailing zeros, e.g. "10" or "12.5". */
fun number(value: Double) = if (value == Math.floor(value)) value.toLong().toString() else value.toString()
