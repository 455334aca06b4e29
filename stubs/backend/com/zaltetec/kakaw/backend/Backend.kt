// Stand-in for the shop's API server (test scope): a small replacement written from the app's calls
// in network/Api.kt, on the JDK's HttpServer, Gson and OkHttp's MultipartReader. This file holds
// the server, the request parsing and the routing.
package com.zaltetec.kakaw.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO
import okhttp3.MultipartReader
import okio.Buffer

/**
 * `Backend.start()` serves the API under `<root>api/` ([baseUrl]), the online payment page under
 * `<root>pay/<orderId>` ([PAY_PATH]), uploaded files under `<root>uploads/` and a placeholder for
 * each image under `<root>images/`. Every API answer is HTTP 200 with the envelope
 * `{code, status, message, data}`: code 200 and status true on success, -6 when a user is needed
 * and the token is missing or unknown, 110 for a wrong activation code, 1000 when checkout asks to
 * confirm.
 */
class Backend private constructor(val server: HttpServer, val store: Store) {

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    fun stop() = server.stop(0)

    /** The last activation code sent to this phone (the `mobile_number` registered), or null. */
    fun activationCode(phone: String): String? = synchronized(store) { store.users.firstOrNull { it.phone == phone }?.activationCode }

    /** Moves an order on as the shop's staff would (new, accepted, preparing, shipped, delivered, cancelled). */
    fun setOrderStatus(orderId: Int, status: String) = synchronized(store) { store.setOrderStatus(orderId, status) }

    private class Request(
        val lang: String, val country: Int, val token: String,
        val params: Map<String, String>, val files: Map<String, Upload>
    )

    private fun handleApi(exchange: HttpExchange) {
        val answer = try {
            val request = parse(exchange)
            val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
            val data = synchronized(store) { route(path, request) }
            envelope(200, true, text(request.lang, "تم بنجاح", "Success"), data.takeUnless { it == Unit })
        } catch (e: ApiError) {
            envelope(e.code, false, e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(500, false, e.toString(), null)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun envelope(code: Int, status: Boolean, message: String?, data: Any?) =
        linkedMapOf("code" to code, "status" to status, "message" to message, "data" to data)

    /** Multipart, URL-encoded form and JSON bodies all become one map of strings (files apart). */
    private fun parse(exchange: HttpExchange): Request {
        val headers = exchange.requestHeaders
        val type = headers.getFirst("Content-Type").orEmpty()
        val body = exchange.requestBody.use { it.readBytes() }
        val params = mutableMapOf<String, String>()
        val files = mutableMapOf<String, Upload>()
        when {
            type.startsWith("multipart/") -> {
                val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: throw ApiError(400, "no boundary")
                MultipartReader(Buffer().write(body), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"].orEmpty()
                        val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                        if (filename != null) files[name] = Upload(filename, part.headers["Content-Type"], part.body.readByteArray())
                        else params[name] = part.body.readUtf8()
                    }
                }
            }
            type.startsWith("application/x-www-form-urlencoded") -> String(body).split("&").filter { it.isNotEmpty() }.forEach {
                params[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            type.startsWith("application/json") && body.isNotEmpty() ->
                gson.fromJson(String(body), JsonObject::class.java)?.entrySet()?.forEach { (key, value) ->
                    if (!value.isJsonNull) params[key] = if (value.isJsonPrimitive) value.asString else value.toString()
                }
        }
        val lang = if (headers.getFirst("lang") == "en") "en" else "ar"
        val country = headers.getFirst("country")?.trim()?.toIntOrNull() ?: LOCAL_COUNTRY
        val token = headers.getFirst("Authorization").orEmpty().trim().removePrefix("Bearer").trim()
        return Request(lang, country, token, params, files)
    }

    /** Returns the answer's `data` (Unit for the endpoints answering only the envelope). */
    private fun route(path: String, r: Request): Any? {
        val p = r.params
        val lang = r.lang
        val signedIn = store.userByToken(r.token)
        fun user() = signedIn ?: throw ApiError(-6, text(lang, "من فضلك سجل الدخول", "Please sign in"))
        return when {
            path == "country" -> store.countries(lang)
            path == "user/register" -> store.register(p, lang)
            path == "user/activateAccount" -> store.activate(user(), p["code"], lang)
            path == "user/resendActivation" -> store.newActivationCode(user())
            path == "user/refresh/fcm" -> { user().deviceToken = p["device_token"].orEmpty() }
            path == "user/logout" -> store.logout(user())
            path == "user/update" -> store.updateUser(user(), p, r.files, lang)
            path == "user/profile" -> store.profile(user(), lang)
            path == "v3/setting" -> store.setting(signedIn, lang)
            path == "v3/cities" -> { user(); store.cities(r.country, lang) }
            path == "v3/home" -> store.home(signedIn, lang)
            path == "v3/interested" -> store.interested(signedIn, lang)
            path == "products" -> store.products(p, signedIn, lang)
            path == "products/details" -> store.productDetails(p.int("id"), signedIn, lang)
            path == "products/addFav" -> store.setFavourite(user(), p.int("id"), true, lang)
            path == "products/deleteFav" -> store.setFavourite(user(), p.int("id"), false, lang)
            path == "products/getFav" -> store.favourites(user(), p, lang)
            path == "v3/products/categories" -> store.categories(p, signedIn, lang)
            path.startsWith("v3/ads-click/") -> store.bannerClick(path.substringAfterLast('/').toIntOrNull() ?: 0, lang)
            path == "v2/products/payment" -> { user(); store.paymentMethods(lang) }
            path == "v3/deliveryTypes" -> { user(); store.deliveryTypes(lang) }
            path == "v3/times" -> { user(); store.times(lang) }
            path == "orders/checkPromo" -> { user(); store.checkPromo(p["promo_code"], lang) }
            path == "v3/orders/checkout" -> store.checkout(user(), p, r.country, lang)
            path == "orders/payment_status" -> store.paymentStatus(user(), p.int("order_id"), p.int("status"), lang)
            path == "orders/getOrders/current" -> store.orders(user(), false, p, lang)
            path == "orders/getOrders/complete" -> store.orders(user(), true, p, lang)
            path == "orders/getOrderDetails" -> store.orderDetails(user(), p.int("id"), lang)
            path == "address/get" -> store.addresses(user(), lang)
            path == "address/add" -> store.saveAddress(user(), p, false, lang)
            path == "address/edit" -> store.saveAddress(user(), p, true, lang)
            path == "user/notification" -> store.notifications(user(), p, lang)
            path == "user/notification/product" -> store.productsByIds(p["product"].orEmpty(), signedIn, lang)
            path.startsWith("user/read/") -> store.readNotification(user(), path.substringAfterLast('/').toIntOrNull() ?: 0, lang)
            path == "contactUs" -> store.contact(signedIn, p)
            path == "about" -> store.about(lang)
            else -> throw ApiError(404, text(lang, "غير موجود", "Not found"))
        }
    }

    companion object {
        /** The payment page's context: `server.removeContext(PAY_PATH)` lets a test put its own in place. */
        const val PAY_PATH = "/pay/"
        /** The gateway's error_url (Api.kt): where the payment page sends every payment. */
        const val PAYMENT_ERROR_URL = "http://blank.com/"
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        /** Binds 127.0.0.1 (port 0 = a free port) and starts serving, seeded from `Seed.load()`. */
        fun start(port: Int = 0): Backend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val backend = Backend(server, Store(Seed.load(), "http://127.0.0.1:${server.address.port}/"))
            server.createContext("/api/") { backend.handleApi(it) }
            // A billing service that always answers unpaid: it sends the browser to the error address.
            server.createContext(PAY_PATH) { exchange ->
                exchange.requestBody.use { it.readBytes() }
                exchange.responseHeaders.set("Location", PAYMENT_ERROR_URL)
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            }
            server.createContext("/uploads/") { exchange ->
                val file = synchronized(backend.store) { backend.store.uploads[exchange.requestURI.path.substringAfterLast('/')] }
                if (file == null) exchange.sendResponseHeaders(404, -1) else {
                    exchange.responseHeaders.set("Content-Type", file.contentType ?: "image/jpeg")
                    exchange.sendResponseHeaders(200, file.bytes.size.toLong())
                    exchange.responseBody.use { it.write(file.bytes) }
                }
                exchange.close()
            }
            // Every image the store names: a plain 8x8 PNG of one colour, its hue spread from the
            // path's hash so that neighbouring items (products/7.png, products/8.png) look apart.
            server.createContext("/images/") { exchange ->
                val hue = (exchange.requestURI.path.hashCode() * 0.618034 % 1.0).toFloat()
                val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, 8, 8, IntArray(64) { Color.HSBtoRGB(hue, 0.6f, 0.85f) }, 0, 8)
                val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
                exchange.responseHeaders.set("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            server.start()
            return backend
        }
    }
}

/** Starts the server on the port given as the first argument (default 8080) and prints the base URL. */
fun main(args: Array<String>) {
    println(Backend.start(args.firstOrNull()?.toIntOrNull() ?: 8080).baseUrl)
}
