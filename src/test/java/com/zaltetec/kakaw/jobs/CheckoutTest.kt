package com.zaltetec.kakaw.jobs

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.adapter.PaymentAdapter
import com.zaltetec.kakaw.adapter.ProductAdapter
import com.zaltetec.kakaw.backend.Backend
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.address.CreateAddressFragment
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.cart.CheckoutFragment
import com.zaltetec.kakaw.ui.fragment.cart.OnlinePaymentFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 12: the cart, checkout and online payment, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val backend get() = TestBackend.backend
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val address = "شرق, 2" // the signed-in user's address in the spinner: region, block

    @Before
    fun startBackend() {
        TestBackend.backend
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dk(value: Double) = ctx.getString(R.string.f_dk, value, "دك")
    private fun MainActivity.view(): View = currentScreen()!!.requireView()
    private fun <T : View> MainActivity.find(id: Int): T = view().findViewById(id)
    private fun MainActivity.text(id: Int) = find<TextView>(id).text.toString()
    private fun MainActivity.click(id: Int) = find<View>(id).performClick().also { idle() }
    private fun cart() = Constant.loadCart(ctx).products.map { it.id to it.cartQuantity }

    private fun RecyclerView.row(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, 8000, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** On Home: "add" on the newest-products row of product [id], then "+" until [count] (or its cap). */
    private fun MainActivity.addFromHome(id: Int, count: Int) {
        val rv = find<RecyclerView>(R.id.rcNewProducts)
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        val pos = (rv.adapter as ProductAdapter).data.indexOfFirst { it.id == id }
        rv.row(pos).findViewById<View>(R.id.addToCart).performClick()
        repeat(count - 1) { rv.row(pos).findViewById<View>(R.id.btnIncrease).performClick() }
    }

    private fun MainActivity.drawer(title: Int) {
        val list = findViewById<ListView>(R.id.navigationLV)
        shadowOf(list).performItemClick((0 until list.count).first { (list.adapter.getItem(it) as NavigationItem).title == getString(title) })
        idle()
    }

    /** From the cart: notes (if any), "pay now", and the checkout screen with everything loaded. */
    private fun MainActivity.checkoutFromCart(notes: String = "") {
        waitUntil { currentScreen() is CartFragment }
        find<EditText>(R.id.orderNotesET).setText(notes)
        click(R.id.payNowTV)
        waitUntil {
            currentScreen() is CheckoutFragment && find<Spinner>(R.id.spAddress).adapter != null &&
                find<Spinner>(R.id.spDeliveryTime).adapter != null && text(R.id.walletTV).isNotEmpty() &&
                find<RecyclerView>(R.id.paymentMethodRV).adapter!!.itemCount == 4
        }
    }

    private fun MainActivity.checkoutFromHome(notes: String = "") {
        click(R.id.cartTotalTV)
        checkoutFromCart(notes)
    }

    private fun MainActivity.choose(spinner: Int, label: String? = null) {
        val sp = find<Spinner>(spinner)
        sp.setSelection(if (label == null) sp.count - 1 else (0 until sp.count).first { sp.getItemAtPosition(it) == label })
        idle()
    }

    private fun MainActivity.payment(id: Int): View {
        val rv = find<RecyclerView>(R.id.paymentMethodRV)
        return rv.row((rv.adapter as PaymentAdapter).data.indexOfFirst { it.id == id }).findViewById(R.id.radio_cash)
    }

    private fun MainActivity.promo(code: String) {
        find<EditText>(R.id.promoCodeET).setText(code)
        click(R.id.btnAddPromoCode)
    }

    /** The message dialog that [action] opens (waiting for the server when it asks). */
    private fun dialogAfter(action: () -> Unit): Dialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<TextView>(R.id.textView6) != null } }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.message() = findViewById<TextView>(R.id.textView6).text.toString()

    private fun toast(text: String) = waitUntil { ShadowToast.showedToast(text) }

    private fun MainActivity.awaitDetails() = waitUntil {
        currentScreen() is OrderDetailsFragment && find<RecyclerView>(R.id.list_order).adapter != null
    }

    private fun lastOrder(userId: Int) = backend.store.orders.last { it.userId == userId }

    /** The cart lists its lines with their limits, takes the "you may be interested" row, and clears. */
    @Test
    fun cartLinesFollowTheirLimitsAndTheCartClears() {
        signIn()
        val main = launchMain()
        main.addFromHome(8, 1) // an offer: at most order_limit 2
        main.addFromHome(10, 2)
        waitUntil { Constant.getSharedPreferences(ctx).getFloat("orderLimit", 0f) == 5f } // Home has the address
        main.click(R.id.cartTotalTV)
        waitUntil { main.currentScreen() is CartFragment }
        val lines = main.find<RecyclerView>(R.id.cartItemsRV)
        fun line(i: Int, id: Int) = lines.row(i).findViewById<View>(id)
        fun text(i: Int, id: Int) = (line(i, id) as TextView).text.toString()
        assertEquals("كب كيك (6 قطع)", text(0, R.id.txtNameCart))
        assertEquals(listOf("1.800", "2.000"), listOf(text(0, R.id.txtprice), text(1, R.id.txtprice)))
        assertEquals(dk(5.8), main.text(R.id.cartTotalTV))
        assertEquals(dk(5.0), main.text(R.id.minimumOrderTV))

        repeat(2) { line(0, R.id.btnIncrease).performClick() }
        line(1, R.id.btnDecrease).performClick()
        assertEquals(listOf("2", "1"), listOf(text(0, R.id.txtQuantity), text(1, R.id.txtQuantity)))
        assertEquals(dk(5.6), main.text(R.id.cartTotalTV))

        val interested = main.find<RecyclerView>(R.id.rcRecommendedProducts)
        waitUntil { (interested.adapter?.itemCount ?: 0) > 0 }
        val products = (interested.adapter as ProductAdapter).data
        val pick = products.indexOfFirst { it.id != 8 && it.id != 10 }
        interested.row(pick).findViewById<View>(R.id.addToCart).performClick()
        val picked = products[pick]
        val price = picked.priceAfter.ifEmpty { picked.priceBefore }.toDouble()
        assertEquals(picked.title, text(2, R.id.txtNameCart))
        assertEquals(dk(5.6 + price), main.text(R.id.cartTotalTV))

        line(1, R.id.btnRemove).performClick()
        assertEquals(listOf(8 to 2, picked.id to 1), cart())
        assertEquals(2, lines.adapter!!.itemCount)
        assertEquals(dk(3.6 + price), main.text(R.id.cartTotalTV))

        main.click(R.id.clearCartIV)
        waitUntil { main.currentScreen() is HomeFragment }
        assertEquals(emptyList<Pair<Int, Int>>(), cart())
    }

    /** A guest's cart offers "sign in" in place of "pay now", and it opens the sign-in screen. */
    @Test
    fun guestPayNowOpensSignIn() {
        val main = launchMain()
        main.addFromHome(10, 1)
        main.click(R.id.cartTotalTV)
        waitUntil { main.currentScreen() is CartFragment }
        assertEquals(main.getString(R.string.signIn), main.text(R.id.payNowTV))
        main.click(R.id.payNowTV)
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    /** Cart → pay now → checkout with cash: the order reaches the server and its details open. */
    @Test
    fun cashOrderIsPlacedAndItsDetailsOpen() {
        val user = signIn()
        val main = launchMain()
        main.addFromHome(10, 2)
        main.addFromHome(9, 1)
        main.checkoutFromHome("Ring the bell")
        main.choose(R.id.spAddress, address)
        main.choose(R.id.spDeliveryTime, "توصيل فوري")
        main.payment(1).performClick()
        assertEquals(listOf(dk(5.75), dk(1.0), "-", dk(6.75)),
            listOf(R.id.productsSumTV, R.id.deliveryCostTV, R.id.discountTV, R.id.totalTV).map { main.text(it) })
        main.click(R.id.payNowTV)
        main.awaitDetails()

        val order = lastOrder(user.id)
        assertEquals(listOf(10 to 2, 9 to 1), order.lines.map { it.product.id to it.number })
        assertEquals(listOf("Ring the bell", 1, 2, 6.75), listOf(order.notes, order.payment.id, order.deliveryType?.id, order.total))
        assertEquals(main.getString(R.string.orderNumberOID, order.id.toString()), main.findViewById<TextView>(R.id.pageTitleTV).text.toString())
        assertEquals(dk(6.75), main.text(R.id.finalTotal))
        assertEquals(emptyList<Pair<Int, Int>>(), cart())
    }

    /**
     * Scheduled delivery on an allowed day and hour, a fixed code that takes the order below the
     * minimum, then a percent code and the wallet: the server gets them all and the details show them.
     */
    @Test
    fun scheduledOrderWithPercentCodeAndWallet() {
        val user = signIn()
        val main = launchMain()
        main.addFromHome(9, 2)
        main.addFromHome(12, 4) // 5.700
        main.checkoutFromHome()
        main.choose(R.id.spAddress, address)
        main.choose(R.id.spDeliveryTime, "توصيل مجدول")
        assertEquals(View.VISIBLE, main.find<View>(R.id.deliveryTimeLayout).visibility)
        val tomorrow = LocalDate.now().plusDays(1).toString()
        main.choose(R.id.spDeliveryDate)
        assertEquals(tomorrow, main.find<Spinner>(R.id.spDeliveryDate).selectedItem)
        val hours = main.find<Spinner>(R.id.spDeliveryHour)
        assertEquals(listOf("", "من 10 am الي 12 pm", "من 8 pm الي 10 pm"),
            listOf(hours.getItemAtPosition(0), hours.getItemAtPosition(1), hours.getItemAtPosition(hours.count - 1)))
        main.choose(R.id.spDeliveryHour, "من 10 am الي 12 pm")
        main.payment(1).performClick()

        main.promo("SAVE1")
        toast(main.getString(R.string.coupon_added_successfully))
        assertEquals(listOf(dk(1.0), dk(5.7)), listOf(main.text(R.id.discountTV), main.text(R.id.totalTV)))
        assertEquals(main.getString(R.string.order_limit_discount_dialog, 5.0, "دك", 4.7, "دك"),
            dialogAfter { main.click(R.id.payNowTV) }.message())

        main.promo("TEN")
        waitUntil { main.text(R.id.discountTV) == "10 %" }
        main.click(R.id.walletCB)
        assertEquals(dk(6.13 - 5.0), main.text(R.id.totalTV))
        main.click(R.id.payNowTV)
        main.awaitDetails()

        val order = lastOrder(user.id)
        assertEquals(listOf(tomorrow, "من 10 am الي 12 pm", "TEN", 0.57, 5.0, 6.13),
            listOf(order.deliveryDate, order.deliveryTime, order.promo?.code, order.discount, order.wallet, order.total))
        assertEquals(listOf("$tomorrow من 10 am الي 12 pm", "10.0 %", "5.000 دك", dk(1.13)),
            listOf(R.id.deliveryTimeTV, R.id.discountTV, R.id.walletTV, R.id.finalTotal).map { main.text(it) })
    }

    /**
     * Pay now refuses, with a toast each, a missing payment method, delivery type, address, date and
     * hour; a wallet covering the order drops an online method; a small order gets the minimum
     * dialog and a code above it its own limit; the last address entry opens "add address".
     */
    @Test
    fun payNowRefusesMissingChoicesAndSmallOrders() {
        val user = signIn()
        val main = launchMain()
        main.addFromHome(12, 1)
        main.checkoutFromHome()
        main.click(R.id.payNowTV)
        listOf(R.string.please_select_payment_method, R.string.select_delivery_time, R.string.select_address)
            .forEach { assertTrue(ShadowToast.showedToast(main.getString(it))) }

        main.choose(R.id.spDeliveryTime, "توصيل مجدول")
        main.payment(3).performClick()
        ShadowToast.reset()
        main.click(R.id.payNowTV)
        listOf(R.string.select_delivery_date, R.string.select_delivery_hour, R.string.select_address)
            .forEach { assertTrue(ShadowToast.showedToast(main.getString(it))) }
        assertFalse(ShadowToast.showedToast(main.getString(R.string.please_select_payment_method)))

        main.click(R.id.walletCB) // the wallet (5.000) covers 0.550: online methods go
        assertFalse(main.payment(3).isEnabled || main.payment(4).isEnabled)
        assertTrue(main.payment(1).isEnabled)
        ShadowToast.reset()
        main.click(R.id.payNowTV)
        assertTrue(ShadowToast.showedToast(main.getString(R.string.please_select_payment_method)))

        main.choose(R.id.spAddress, address)
        assertEquals(main.getString(R.string.order_limit_dialog, 5.0, "دك", 0.55, "دك"),
            dialogAfter { main.click(R.id.payNowTV) }.message())
        assertEquals(main.getString(R.string.promo_code_limit_s, "5.000", "دك"), dialogAfter { main.promo("SAVE1") }.message())
        assertEquals("-", main.text(R.id.discountTV))

        main.payment(1).performClick()
        main.choose(R.id.spAddress)
        waitUntil { main.currentScreen() is CreateAddressFragment }
        assertTrue(backend.store.orders.none { it.userId == user.id })
        // Back at checkout the methods are loaded again: none is chosen, and none shows checked.
        main.onBackPressed()
        waitUntil { main.currentScreen() is CheckoutFragment && main.find<RecyclerView>(R.id.paymentMethodRV).adapter!!.itemCount == 4 }
        assertFalse((main.payment(1) as CompoundButton).isChecked)
    }

    /** While the settings lock orders, pay now only says so and nothing reaches the server. */
    @Test
    fun lockedOrdersAreRefused() {
        val user = signIn()
        val main = launchMain()
        main.addFromHome(12, 1)
        backend.store.seed.settings.lockOrders = true
        try {
            main.checkoutFromHome()
            assertEquals(main.getString(R.string.currently_busy_cannot_accept_orders), dialogAfter { main.click(R.id.payNowTV) }.message())
        } finally {
            backend.store.seed.settings.lockOrders = false
        }
        assertTrue(backend.store.orders.none { it.userId == user.id })
    }

    /** A percent code is refused above its maximum, and an unknown code with the server's message. */
    @Test
    fun promoCodeAboveItsMaximumOrUnknownIsRefused() {
        signIn()
        val main = launchMain()
        for (id in listOf(7, 9, 10, 11, 12)) if (Constant.loadCart(ctx).cart_total <= 50) main.addFromHome(id, 30)
        main.checkoutFromHome()
        assertEquals(main.getString(R.string.promo_max_d, 50, "دك"), dialogAfter { main.promo("TEN") }.message())
        assertEquals("-", main.text(R.id.discountTV))
        main.promo("NOPE")
        toast("كود الخصم غير صحيح")
        assertEquals("-", main.text(R.id.discountTV))
    }

    /**
     * KNET opens the payment page; the stand-in's page answers unpaid, so the app reports 0, says so
     * and keeps the cart. Paying again within the hour asks to confirm; after "yes" the card page
     * (its handler replaced here to answer paid) reports 1 and the cart is emptied.
     */
    @Test
    fun onlinePaymentUnpaidKeepsTheCartAndPaidAfterConfirmingClearsIt() {
        val user = signIn()
        val main = launchMain()
        main.addFromHome(11, 4)
        main.addFromHome(12, 6) // 5.300
        fun payOnline(method: Int, confirm: Boolean): WebView {
            main.choose(R.id.spAddress, address)
            main.choose(R.id.spDeliveryTime, "توصيل فوري")
            main.payment(method).performClick()
            if (confirm) {
                val dialog = dialogAfter { main.click(R.id.payNowTV) }
                assertEquals("لديك طلب خلال الساعة الماضية، هل تريد إرسال طلب جديد؟", dialog.message())
                dialog.findViewById<View>(R.id.btnUpdate).performClick()
            } else main.click(R.id.payNowTV)
            waitUntil { main.currentScreen() is OnlinePaymentFragment }
            val web = main.find<WebView>(R.id.paymentWV)
            val url = shadowOf(web).lastLoadedUrl
            assertEquals(backend.baseUrl.replace("api/", "pay/${lastOrder(user.id).id}"), url)
            // What the WebView would do: load the page and follow its redirect.
            val answer = okhttp3.OkHttpClient.Builder().followRedirects(false).build()
                .newCall(okhttp3.Request.Builder().url(url).build()).execute()
            shadowOf(web).webViewClient.onPageStarted(web, answer.header("Location")!!, null)
            main.awaitDetails()
            return web
        }

        main.checkoutFromHome()
        payOnline(3, confirm = false)
        val first = lastOrder(user.id)
        assertEquals(listOf<Any?>(3, 0), listOf(first.payment.id, first.paymentStatus))
        toast(main.getString(R.string.online_payment_failed))
        assertEquals(listOf(11 to 4, 12 to 6), cart())

        main.drawer(R.string.cart)
        main.checkoutFromCart()
        backend.server.removeContext(Backend.PAY_PATH)
        backend.server.createContext(Backend.PAY_PATH, redirect("http://blank.org/"))
        try {
            ShadowToast.reset()
            payOnline(4, confirm = true)
        } finally {
            backend.server.removeContext(Backend.PAY_PATH)
            backend.server.createContext(Backend.PAY_PATH, redirect(Backend.PAYMENT_ERROR_URL))
        }
        val second = lastOrder(user.id)
        assertEquals(listOf<Any?>(first.id + 1, 4, 1), listOf(second.id, second.payment.id, second.paymentStatus))
        assertFalse(ShadowToast.showedToast(main.getString(R.string.online_payment_failed)))
        assertEquals(emptyList<Pair<Int, Int>>(), cart())
    }

    /** The payment page as the stand-in serves it: a redirect to [location]. */
    private fun redirect(location: String) = com.sun.net.httpserver.HttpHandler { exchange ->
        exchange.requestBody.use { it.readBytes() }
        exchange.responseHeaders.set("Location", location)
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    /** Outside Kuwait there is no delivery time, and shipping is priced by weight. */
    @Test
    fun shippingOutsideKuwaitIsPricedByWeight() {
        val user = signIn()
        Constant.getSharedEditor(ctx).putInt("countryID", 4).commit() // a user of the second country
        val main = launchMain()
        for (id in listOf(7, 10, 11)) main.addFromHome(id, 1) // 6.500, 2.3 kg
        main.checkoutFromHome()
        assertEquals(View.GONE, main.find<View>(R.id.deliveryTimeDummyLayout).visibility)
        assertEquals(main.getString(R.string.shipping), main.text(R.id.deliveryTextDummy))
        main.choose(R.id.spAddress, address)
        main.payment(1).performClick()
        // The first kilo 3.000, then 1.000 for each started kilo after it.
        assertEquals(listOf(dk(5.0), dk(11.5)), listOf(main.text(R.id.deliveryCostTV), main.text(R.id.totalTV)))
        main.click(R.id.payNowTV)
        main.awaitDetails()
        val order = lastOrder(user.id)
        assertEquals(listOf(4, 5.0, 11.5), listOf(order.countryId, order.delivery, order.total))
        assertEquals(listOf(main.getString(R.string.international_shipping), dk(5.0)),
            listOf(main.text(R.id.deliveryTimeTV), main.text(R.id.deliveryCostTV)))
    }

    /** Runs [block] while the local time of day is [hour]:[minute], by moving the default time zone. */
    private fun at(hour: Int, minute: Int, block: () -> Unit) {
        val zone = TimeZone.getDefault()
        val utc = LocalTime.now(ZoneOffset.UTC)
        val offset = Math.floorMod(hour * 60 + minute - utc.hour * 60 - utc.minute + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)))
        try { block() } finally { TimeZone.setDefault(zone) }
    }

    /** Early in the morning, today's scheduled slots begin at the type's opening hour (10:00), not two hours from now. */
    @Test
    fun scheduledSlotsOfTodayBeginAtOpening() = at(6, 0) {
        signIn()
        val main = launchMain()
        main.addFromHome(12, 1)
        main.checkoutFromHome()
        main.choose(R.id.spDeliveryTime, "توصيل مجدول")
        main.choose(R.id.spDeliveryDate, LocalDate.now().toString())
        assertEquals("من 10 am الي 12 pm", main.find<Spinner>(R.id.spDeliveryHour).getItemAtPosition(1))
    }
}
