/*
 * Robolectric tests that drive MainActivity through the current and completed orders lists, an
 * order's details, repeating an order and contacting the driver, all against TestBackend's
 * in-process server. Each test places its orders directly with a multipart POST from order, sets
 * their status or age in backend.store, and only then launches the app and navigates through the
 * drawer. RecyclerViews are measured by hand so their rows exist, and waitUntil polls until
 * asynchronous loads have finished. Changes to shared store objects (stock, placing time, session)
 * are undone in finally or made while holding the store's lock.
 */
package com.zaltetec.kakaw.jobs

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.TestUser
import com.zaltetec.kakaw.adapter.ProductAdapter
import com.zaltetec.kakaw.backend.Order
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.orders.CompletedOrdersFragment
import com.zaltetec.kakaw.ui.fragment.orders.CurrentOrdersFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.OrderDetailsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import java.time.LocalDate
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 12: the orders lists, an order's details, repeating it and contacting the driver. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * A getter, so each use reads TestBackend.backend again rather than keeping a copy.
     */
    private val backend get() = TestBackend.backend
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Only reads the property, so whatever initialization it performs has run before each test
        // body.
        TestBackend.backend
    }

    /**
     * A fixture: an order of [user] sent as the app's checkout sends it (v3/orders/checkout, to the
     * user's address, immediate delivery, cash, confirmed), with [parts] on top.
     */
    private fun order(user: TestUser, vararg lines: Pair<Int, Int>, parts: Map<String, String> = emptyMap()): Order {
        // Takes the user's first stored address; first throws if the signed-in user has none.
        val address = backend.store.addresses.first { it.userId == user.id }.id
        // In the map sum the right side wins on a shared key, so parts overrides a default:
        // passing "payment_method" to "3" sends 3, not 1.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        (mapOf("address_id" to "$address", "payment_method" to "1", "delivery_type" to "2", "use_credit" to "0", "flag" to "0",
            "products" to Gson().toJson(lines.map { mapOf("id" to it.first, "number" to it.second) })) + parts)
            .forEach { (key, value) -> form.addFormDataPart(key, value) }
        // Sends the lang, country and Authorization headers the app's checkout sends, with the
        // user's token.
        val request = Request.Builder().url(backend.baseUrl + "v3/orders/checkout").post(form.build())
            .header("lang", "ar").header("country", "3").header("Authorization", user.token).build()
        // Only checks that the body contains "code":200; use closes the response either way.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.body!!.string().contains("\"code\":200")) }
        // Takes for granted that a successful checkout appended the new order to the end of the
        // store's list.
        return backend.store.orders.last { it.userId == user.id }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dk(value: Double) = ctx.getString(R.string.f_dk, value, "دك")
    private fun MainActivity.view(): View = currentScreen()!!.requireView()
    private fun <T : View> MainActivity.find(id: Int): T = view().findViewById(id)
    private fun MainActivity.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * An exact 8000-pixel measure and layout makes the RecyclerView bind holders for its rows; a
     * row that was not laid out has no holder, and the !! then throws.
     */
    private fun RecyclerView.row(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, 8000, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun MainActivity.drawer(title: Int) {
        val list = findViewById<ListView>(R.id.navigationLV)
        // Clicks the drawer entry whose NavigationItem title equals the given string; first throws
        // if no entry matches.
        shadowOf(list).performItemClick((0 until list.count).first { (list.adapter.getItem(it) as NavigationItem).title == getString(title) })
        idle()
    }

    /** The rows of the orders list on screen, once loaded. */
    private fun MainActivity.orders(count: Int): RecyclerView {
        val list = find<RecyclerView>(R.id.ordersRV)
        // Waits for the exact row count, not just a non-empty list, so a partly loaded list does
        // not pass.
        waitUntil { list.adapter!!.itemCount == count }
        return list
    }

    /** Taps the first row of the current orders and waits for the details. */
    private fun MainActivity.openCurrentOrder() {
        // Skips the drawer when already on current orders, so the helper can be called again after
        // onBackPressed returns to that list.
        if (currentScreen() !is CurrentOrdersFragment) drawer(R.string.trackOrder)
        // Always opens the first row and expects exactly one current order.
        orders(1).row(0).performClick()
        idle()
        // A non-null adapter on list_order means the details request has answered, not just that
        // the screen is shown.
        waitUntil { currentScreen() is OrderDetailsFragment && find<RecyclerView>(R.id.list_order).adapter != null }
    }

    /** Current orders and completed ones are listed apart, each row with its number, date and status. */
    @Test
    fun ordersAreListedAsCurrentOrCompletedAndOpenOnTap() {
        val user = signIn()
        val done = order(user, 9 to 1)
        val open = order(user, 12 to 2)
        // Delivered moves this order to the completed list, while the other stays new and remains
        // current.
        backend.setOrderStatus(done.id, "delivered")
        val main = launchMain()
        fun row(list: RecyclerView, id: Int) = list.row(0).findViewById<TextView>(id).text.toString()

        main.drawer(R.string.trackOrder)
        waitUntil { main.currentScreen() is CurrentOrdersFragment }
        val current = main.orders(1)
        // The date expected is today's, which holds because the fixture order was placed during
        // the test.
        assertEquals(listOf(main.getString(R.string.orderNumber, open.id.toString()), main.getString(R.string.orderDate, LocalDate.now().toString()),
            main.getString(R.string.orderStatus, "طلب جديد")),
            listOf(R.id.orderNumberTV, R.id.orderDateTV, R.id.orderStatusTV).map { row(current, it) })

        main.drawer(R.string.myOrders)
        waitUntil { main.currentScreen() is CompletedOrdersFragment }
        val completed = main.orders(1)
        assertEquals(main.getString(R.string.orderNumber, done.id.toString()), row(completed, R.id.orderNumberTV))
        assertEquals(main.getString(R.string.orderStatus, "تم تأكيد الاستلام"), row(completed, R.id.orderStatusTV))
        completed.row(0).performClick()
        idle()
        waitUntil { main.currentScreen() is OrderDetailsFragment }
        assertEquals(main.getString(R.string.orderNumberOID, done.id.toString()), main.findViewById<TextView>(R.id.pageTitleTV).text.toString())
        waitUntil { main.text(R.id.orderCompleteTV) == "تم تسليم الطلب" }
    }

    /** The details: status wording, date, address, notes, products, sums, a fixed discount, delivery, total. */
    @Test
    fun orderDetailsShowStatusAddressProductsAndSums() {
        val user = signIn()
        // SAVE1 takes off a fixed 1.000, which the sums below show.
        val order = order(user, 9 to 2, 12 to 3, parts = mapOf("promo_code" to "SAVE1", "notes" to "Leave at the door"))
        backend.setOrderStatus(order.id, "shipped")
        val main = launchMain()
        main.openCurrentOrder()

        val address = listOf(R.string.region to "شرق", R.string.block to "2", R.string.street to "10", R.string.place to "7")
            .joinToString("") { (label, value) -> "${main.getString(label)}: $value \n" }
        assertEquals(listOf("الطلب في طريقه إليك", LocalDate.now().toString(), address, "Leave at the door", "الدفع عند الاستلام", "توصيل فوري"),
            listOf(R.id.orderCompleteTV, R.id.orderDateTV, R.id.orderAddressTV, R.id.orderNotesTV, R.id.paymentMethodTV, R.id.deliveryTimeTV)
                .map { main.text(it) })
        val products = main.find<RecyclerView>(R.id.list_order)
        // total_price shows the unit price: product 9 costs 1.750, and two of them make the 3.500
        // in the sums.
        assertEquals(listOf("x2", "كاكاو ساخن", "1.750 دك"), listOf(R.id.item_product_quantity, R.id.item_product_name, R.id.total_price)
            .map { products.row(0).findViewById<TextView>(it).text.toString() })
        assertEquals(2, products.adapter!!.itemCount)
        // 3.500 + 1.650, less 1.000, plus 1.000 delivery.
        assertEquals(listOf(dk(5.15), dk(1.0), "1.000 دك", dk(4.15), "-", dk(5.15)),
            listOf(R.id.totalTV, R.id.deliveryCostTV, R.id.discountTV, R.id.productsWithDiscountTV, R.id.walletTV, R.id.finalTotal)
                .map { main.text(it) })
    }

    /** Repeat: lines within stock go to the cart (an existing line takes the ordered number), others are listed. */
    @Test
    fun repeatOrderAddsLinesInStockAndListsTheRest() {
        val user = signIn()
        val order = order(user, 9 to 2, 11 to 3)
        // lines keeps the order they were sent in, so index 1 is product 11.
        val juice = order.lines[1].product
        val stock = juice.stock
        // This changes the store's own product object, so the finally block must put the stock
        // back for the other tests.
        juice.stock = 2 // fewer left than were ordered
        try {
            val main = launchMain()
            val home = main.find<RecyclerView>(R.id.rcNewProducts)
            waitUntil { (home.adapter?.itemCount ?: 0) > 0 }
            // Product 9 is put in the cart once first, so repeating must set that existing line to
            // the ordered 2 rather than add to it.
            home.row((home.adapter as ProductAdapter).data.indexOfFirst { it.id == 9 }).findViewById<View>(R.id.addToCart).performClick()
            main.openCurrentOrder()
            val before = ShadowDialog.getLatestDialog()
            main.find<View>(R.id.repeatOrderTV).performClick()
            idle()
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog !== before)
            // The message is sorry_cant_add followed by each refused product's name and ", ".
            assertEquals(main.getString(R.string.sorry_cant_add) + "عصير برتقال, ", dialog.findViewById<TextView>(R.id.textView6).text.toString())
            waitUntil { main.currentScreen() is CartFragment }
            // Product 11 was ordered 3 times with only 2 in stock, so only product 9 reaches the
            // cart, at 2.
            assertEquals(listOf(9 to 2), Constant.loadCart(ctx).products.map { it.id to it.cartQuantity })
            val line = main.find<RecyclerView>(R.id.cartItemsRV).row(0)
            assertEquals(listOf("كاكاو ساخن", "1.750", "2"), listOf(R.id.txtNameCart, R.id.txtprice, R.id.txtQuantity)
                .map { line.findViewById<TextView>(it).text.toString() })
            // 2 × 1.750 = 3.500.
            assertEquals(dk(3.5), main.text(R.id.cartTotalTV))
        } finally {
            juice.stock = stock
        }
    }

    /** "Contact the driver" shows for an order being prepared an hour after it was placed, and opens WhatsApp. */
    @Test
    fun driverContactShowsAnHourAfterAnOrderIsPrepared() {
        val user = signIn()
        val placed = order(user, 12 to 1)
        backend.setOrderStatus(placed.id, "preparing")
        val main = launchMain()
        fun driver() = main.find<View>(R.id.callDriverBtn)

        main.openCurrentOrder()
        assertEquals(View.GONE, driver().visibility)

        // The stand-in cannot age an order: its placing time is moved back two hours in its store.
        synchronized(backend.store) {
            val o = placed
            // Rebuilt with createdAt two hours earlier; status is not a constructor argument, so
            // it is copied after construction.
            val aged = Order(o.id, o.userId, o.countryId, o.createdAt.minusHours(2), o.lines, o.address, o.payment, o.deliveryType,
                o.deliveryDate, o.deliveryTime, o.notes, o.promo, o.discount, o.delivery, o.total, o.wallet).also { it.status = o.status }
            // The copy takes the old order's place; placed still points to the old object, but
            // later calls use only its id.
            backend.store.orders[backend.store.orders.indexOf(o)] = aged
        }
        // Going back and reopening makes the details screen fetch the aged order again.
        main.onBackPressed()
        main.openCurrentOrder()
        assertEquals(View.VISIBLE, driver().visibility)
        driver().performClick()
        val whatsApp = shadowOf(main).nextStartedActivity
        // The button starts an ACTION_VIEW intent whose data is a WhatsApp link.
        assertEquals(listOf(Intent.ACTION_VIEW, "https://wa.me//96551234567"), listOf(whatsApp.action, whatsApp.dataString))

        // Once the status is shipped the button is hidden again, so it depends on the status as
        // well as the order's age.
        backend.setOrderStatus(placed.id, "shipped")
        main.onBackPressed()
        main.openCurrentOrder()
        assertEquals(View.GONE, driver().visibility)
    }

    /** Repeat tapped on an order whose details did not load (the session had ended on the server): the screen stays. */
    @Test
    fun repeatOrderWhenTheDetailsDidNotLoad() {
        val user = signIn()
        order(user, 9 to 1)
        val main = launchMain()
        main.drawer(R.string.trackOrder)
        val list = main.orders(1)
        // Ends the user's session on the server after the list has loaded, so the details request
        // that follows fails.
        synchronized(backend.store) { backend.store.logout(backend.store.users.first { it.id == user.id }) }
        list.row(0).performClick()
        idle()
        val details = main.currentScreen() as OrderDetailsFragment
        // ViewModelProvider(details) returns the fragment's own model; dataOrder is set even
        // though the session had ended.
        waitUntil { ViewModelProvider(details)[OrderDetailsViewModel::class.java].dataOrder.value != null }
        main.find<View>(R.id.repeatOrderTV).performClick()
        idle()
        // With no usable details, repeat leaves the app on the details screen instead of going to
        // the cart.
        assertTrue(main.currentScreen() is OrderDetailsFragment)
    }
}
