/*
 * Drives the settings-side screens under Robolectric against the in-process TestBackend, checking
 * both what the UI shows and what the backend's store recorded. Each test signs a user in,
 * launches MainActivity, and moves between screens by tapping drawer entries through open, which
 * idles the main looper so the fragment transaction finishes before the current screen is read.
 * Values fed by the network arrive asynchronously, so checks on them go through waitUntil. Reads
 * of the shared store are wrapped in synchronized(store), since the backend mutates it from its
 * own threads. The default Locale is captured per test instance and restored afterwards, because
 * the language test changes it.
 */
package com.zaltetec.kakaw.jobs

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.TestUser
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.service.MyFirebaseMassagingService
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.activity.SplashActivity
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.ProfileFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.fragment.settings.NotificationsFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import java.util.Locale
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notifications, language, the notifications switch, contact us and the about pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so each access reads TestBackend.backend again rather than holding one captured
     * store.
     */
    private val store get() = TestBackend.backend.store
    /**
     * Captured when the test instance is built, before any test body runs, so restore can undo the
     * language switch.
     */
    private val locale = Locale.getDefault()

    @Before
    fun startBackend() {
        // Only the effect of reading the property matters here; the value is discarded.
        TestBackend.backend
    }

    @After
    fun restore() {
        // Without this, the English locale set in languageSwitch would leak into later tests run
        // in the same JVM.
        Locale.setDefault(locale)
    }


    /**
     * Runs every task queued on the main looper, so posted clicks, fragment transactions and
     * LiveData deliveries finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the adapter position whose NavigationItem title equals the localized string, so it
     * follows the current locale; first throws NoSuchElementException when no entry matches,
     * failing the test at once.
     */
    private fun MainActivity.drawer(title: Int): Int {
        val list = findViewById<ListView>(R.id.navigationLV)
        return (0 until list.adapter.count).first { (list.adapter.getItem(it) as NavigationItem).title == getString(title) }
    }

    /** Taps the drawer entry titled [title] and returns the screen it opens. */
    private fun MainActivity.open(title: Int): Fragment? {
        val i = drawer(title)
        // Passing a null view with the position as id fires the list's item-click listener the way
        // a real tap would.
        findViewById<ListView>(R.id.navigationLV).performItemClick(null, i, i.toLong())
        idle()
        return currentScreen()
    }

    /** The text the drawer shows beside an entry (the unread count). */
    private fun MainActivity.addition(title: Int): String {
        val list = findViewById<ListView>(R.id.navigationLV)
        // Asks the adapter for a fresh row view instead of reading a visible child, so this works
        // while the drawer is closed and its list is not laid out.
        return list.adapter.getView(drawer(title), null, list).findViewById<TextView>(R.id.list_addition_tv).text.toString()
    }

    /**
     * Assumes a screen is showing: the !! throws when currentScreen returns null.
     */
    private fun MainActivity.view(id: Int): View = currentScreen()!!.requireView().findViewById(id)
    private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun MainActivity.pageTitle() = findViewById<TextView>(R.id.pageTitleTV).text.toString()
    private fun MainActivity.back() {
        onBackPressed()
        // Lets the back-stack pop complete before the caller inspects the screen.
        idle()
    }

    private fun rows(rv: RecyclerView, count: Int): List<View> {
        // Waits for exactly count items, then forces a measure and a fixed 1080x5000 layout,
        // because RecyclerView binds no view holders until laid out and
        // findViewHolderForAdapterPosition would return null. A row falling outside that height
        // would also be null and the !! would throw.
        waitUntil { rv.adapter?.itemCount == count }
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 5000)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The notification rows: title, message and whether the unread mark shows. */
    private fun MainActivity.notices(count: Int) = rows(view(R.id.notifiactionsRV) as RecyclerView, count)

    private fun View.title() = findViewById<TextView>(R.id.titleNotification).text.toString()
    /**
     * A row counts as unread only while its readNotification mark is VISIBLE; GONE and INVISIBLE
     * both read as read.
     */
    private fun View.unread() = findViewById<View>(R.id.readNotification).visibility == View.VISIBLE
    private fun Fragment.arg(key: String) = requireArguments().getString(key)
    /**
     * Reduces the parcelable "products" argument to ids, so tests compare plain Int lists.
     */
    private fun Fragment.products() = requireArguments().getParcelableArrayList<Product>("products")!!.map { it.id }

    /** A fixture: an order placed over HTTP as the checkout would, which brings its own notification. */
    private fun placeOrder(user: TestUser): Int {
        // Picks the first address the store holds for this user; first throws if the user has
        // none.
        val address = synchronized(store) { store.addresses.first { it.userId == user.id }.id }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The products field is a JSON array string naming product id 1 with number 4.
        mapOf("products" to "[{\"id\":1,\"number\":4}]", "address_id" to "$address", "payment_method" to "1",
            "delivery_type" to "2", "flag" to "0", "use_credit" to "0").forEach { (k, v) -> form.addFormDataPart(k, v) }
        val request = okhttp3.Request.Builder().url(TestBackend.backend.baseUrl + "v3/orders/checkout")
            .header("Authorization", user.token).post(form.build()).build()
        // execute blocks until the response arrives, so the order is already in the store when it
        // is read below; the body is closed unread.
        okhttp3.OkHttpClient().newCall(request).execute().close()
        // The user's last order in the store is the one just placed.
        return synchronized(store) { store.orders.last { it.userId == user.id }.id }
    }

    /** A25: the list with unread marks; a tap marks it read and opens its product; the drawer count follows. */
    @Test
    fun notificationsListAndRead() {
        val user = signIn("Reader")
        val main = launchMain()
        // The drawer count loads asynchronously; 5 is the number of unread notices this seeded
        // user starts with.
        waitUntil { main.addition(R.string.notifications) == "5" }
        assertTrue(main.open(R.string.notifications) is NotificationsFragment)
        assertEquals(main.getString(R.string.notifications), main.pageTitle())
        val list = main.notices(5)
        assertEquals(listOf("عروض الأسبوع", "اختياراتنا لك", "وصل حديثاً", "عرض خاص", "أهلاً بك"), list.map { it.title() })
        assertEquals("لوح داكن بالبندق بسعر مخفض", list[3].findViewById<TextView>(R.id.txtMessage).text.toString())
        assertTrue(list.all { it.unread() })

        // The fourth row, whose notice targets product 2.
        list[3].performClick()
        idle()
        val details = main.currentScreen()
        assertTrue(details is ProductDetailsFragment)
        assertEquals("2", details!!.arg("productID"))
        // The store keeps the notices in a different order from the screen: the tapped fourth row
        // is the second store entry, so only that one flips to read 1.
        waitUntil { synchronized(store) { store.notices.filter { it.userId == user.id }.map { it.read } } == listOf(0, 1, 0, 0, 0) }

        main.back()
        // Back reloads the list; wait until only the tapped row has lost its mark.
        waitUntil { main.currentScreen() is NotificationsFragment && main.notices(5).map { it.unread() } == listOf(true, true, true, false, true) }
        // The drawer count drops by one, from 5 to 4.
        waitUntil { main.addition(R.string.notifications) == "4" }
    }

    /** A25: each kind of notification opens its own target: order, product list, product ids, category, URL. */
    @Test
    fun notificationTargets() {
        val user = signIn("Targets")
        // Placed before launch so the order's own notice is in the store when the list loads,
        // giving six rows instead of five.
        val order = placeOrder(user)
        val main = launchMain()
        main.open(R.string.notifications)
        // Fetches the six rows afresh for each tap, since the list screen is left and re-entered
        // between taps.
        fun tap(i: Int): Fragment? {
            main.notices(6)[i].performClick()
            idle()
            return main.currentScreen()
        }

        val details = tap(0)
        assertTrue(details is OrderDetailsFragment)
        assertEquals("$order", details!!.arg("orderID"))
        main.back()
        val list = tap(1)
        assertTrue(list is BannerProductsFragment)
        assertEquals(listOf(2, 4, 8), list!!.products())
        main.back()
        tap(2)
        // This kind shows its list only after a further answer arrives, so wait for the screen
        // instead of reading it straight after the tap.
        waitUntil { main.currentScreen() is BannerProductsFragment }
        assertEquals(listOf(1, 3, 9), main.currentScreen()!!.products())
        main.back()
        val category = tap(3)
        assertTrue(category is CategoryProductsFragment)
        assertEquals("3", category!!.arg("categoryID"))
        main.back()
        // Row 4 is left untapped. Row 5, the URL kind, keeps the notifications list on screen and
        // starts a view intent instead.
        assertTrue(tap(5) is NotificationsFragment)
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/", browser.dataString)
        // Five of the six notices end read: rows 0, 1, 2, 3 and 5 were tapped, row 4 was not.
        waitUntil { synchronized(store) { store.notices.filter { it.userId == user.id && it.read == 1 }.size } == 5 }
    }

    /** A27: English stores the language and currency, recreates the screen, and later requests ask in English; and back. */
    @Test
    fun languageSwitch() {
        signIn("Speaker")
        // Built through a controller rather than launchMain, so controller.get() yields the
        // recreated activity after each language change.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        // The user first closes Home's pop-up banner.
        val home = main.currentScreen()!!
        // The banner is a dialog fragment among Home's child fragments; single() also asserts it
        // is the only child.
        waitUntil { home.childFragmentManager.fragments.any { it is DialogFragment } }
        (home.childFragmentManager.fragments.single() as DialogFragment).requireDialog().findViewById<View>(R.id.closeBtn).performClick()
        main.open(R.string.nav_profile)
        val prefs = Constant.getSharedPreferences(main)
        // Each triple is spinner position, expected LANG and expected currency. The loop goes to
        // English and then back to Arabic, so the reverse switch is checked too.
        for ((position, lang, currency) in listOf(Triple(1, "en", "KWD"), Triple(0, "ar", "دك"))) {
            // Kept so assertNotSame can show the selection recreated the activity.
            val before = main
            (main.view(R.id.languageSpinner) as Spinner).setSelection(position)
            idle()
            // The earlier reference is the destroyed activity; the controller hands out the new
            // one.
            main = controller.get()
            assertNotSame(before, main)
            assertEquals(listOf(lang, currency), listOf(prefs.getString("LANG", ""), prefs.getString("selectedCurrency", "")))
            assertEquals(lang, Locale.getDefault().language)
            assertTrue(main.currentScreen() is ProfileFragment)
            assertEquals(position, (main.view(R.id.languageSpinner) as Spinner).selectedItemPosition)
            // Resources now resolve in the new locale.
            assertEquals(if (lang == "en") "My profile" else "حسابي", main.getString(R.string.nav_profile))

            main.open(R.string.about)
            // Matched against the store's page for that language, which shows the request asked in
            // the chosen language.
            waitUntil { main.text(R.id.txtPrivacy) == store.about(lang)["about"] }
            main.open(R.string.nav_profile)
            // The profile address also comes back in the chosen language's form.
            waitUntil { main.text(R.id.userAddressTV) == (if (lang == "en") "Sharq, 2" else "شرق, 2") }
        }
    }

    /** A28: the switch is stored, and the push service shows a push only while it is on. */
    @Test
    fun notificationsSwitch() {
        signIn("Quiet")
        val main = launchMain()
        main.open(R.string.nav_profile)
        val switch = main.view(R.id.notifiactionsSwitch) as Switch
        // The switch starts on for a fresh user.
        assertTrue(switch.isChecked)
        // Built directly so onMessageReceived can be called synchronously from the test.
        val service = Robolectric.buildService(MyFirebaseMassagingService::class.java).create().get()
        val manager = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val push = RemoteMessage(Bundle().apply {
            // The gcm.notification keys give the message its title and body; productID travels as
            // a data entry.
            putString("gcm.n.e", "1"); putString("gcm.notification.title", "Sale"); putString("gcm.notification.body", "Half price")
            putString("productID", "2")
        })

        switch.performClick()
        // Read with default true, so only a stored false passes.
        assertEquals(false, Constant.getSharedPreferences(main).getBoolean("showNotifications", true))
        service.onMessageReceived(push)
        // With the switch off, the same push adds nothing to the notification manager.
        assertEquals(0, manager.size())

        switch.performClick()
        // Read with default false, so only a stored true passes.
        assertEquals(true, Constant.getSharedPreferences(main).getBoolean("showNotifications", false))
        service.onMessageReceived(push)
        val shown = manager.allNotifications.single()
        assertEquals("Sale", shadowOf(shown).contentTitle)
        assertEquals("Half price", shadowOf(shown).contentText)
        // The notification's content intent opens SplashActivity with productID as an extra, so a
        // tap goes through the splash routing.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        assertEquals("2", open.getStringExtra("productID"))
    }

    /** A29: the social links from the settings (empty ones hidden); empty fields refused; the message sent with the user's name and phone. */
    @Test
    fun contactUs() {
        val user = signIn("Writer")
        val main = launchMain()
        main.open(R.string.contact)
        assertEquals(main.getString(R.string.contact), main.pageTitle())
        // The links come from the settings answer; waiting for twitterButton to turn GONE shows
        // that answer has been applied.
        waitUntil { main.view(R.id.twitterButton).visibility == View.GONE }
        // Four links are set and shown; the last, empty in the settings, is hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.instaButton, R.id.facebookButton, R.id.snapchatBtn, R.id.whatsappButton, R.id.tiktokButton).map { main.view(it).visibility })
        main.view(R.id.facebookButton).performClick()
        // The tap starts an activity whose data is the stored link.
        assertEquals("https://facebook.com/sampleshop", shadowOf(main).nextStartedActivity.dataString)

        val reason = main.view(R.id.callReasonET) as EditText
        val message = main.view(R.id.messageET) as EditText
        val required = main.getString(R.string.required_field)
        main.view(R.id.sendBtn).performClick()
        // An empty submit marks both fields at once rather than stopping at the first.
        assertEquals(listOf(required, required), listOf(reason.error?.toString(), message.error?.toString()))
        reason.setText("Delivery")
        message.setText("Where is my order?")
        main.view(R.id.sendBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.sent_successfully) }
        // Both fields are cleared after a successful send.
        assertEquals(listOf("", ""), listOf(reason.text.toString(), message.text.toString()))
        val sent = synchronized(store) { store.contactMessages.single { it["user_id"] == "${user.id}" } }
        // The stored name folds the user's name and phone into one labelled two-line string; email
        // is a fixed value, not the user's.
        assertEquals(mapOf("subject" to "Delivery", "message" to "Where is my order?", "name" to "الإسم: Writer\nالتليفون: ${user.phone}",
            "phone" to user.phone, "email" to "info@contact.example", "user_id" to "${user.id}"), sent)
    }

    /** A30: about, privacy and terms, each from the server under its title. */
    @Test
    fun aboutPrivacyTerms() {
        signIn("Curious")
        val main = launchMain()
        // Fetched in Arabic, the default locale in these tests.
        val pages = store.about("ar")
        // Each drawer title pairs with its store key; terms of use are stored under conditions.
        for ((title, key) in listOf(R.string.about to "about", R.string.privacyPolicy to "privacy", R.string.termsOfUse to "conditions")) {
            main.open(title)
            // All three pages render into the same txtPrivacy view.
            waitUntil { main.text(R.id.txtPrivacy) == pages[key] }
            assertEquals(main.getString(title), main.pageTitle())
        }
    }

    /** A29: a second message from the same screen: the first one's answer is not shown for it. */
    @Test
    fun contactUsSecondMessage() {
        val user = signIn("Writer Again")
        val main = launchMain()
        main.open(R.string.contact)
        val message = main.view(R.id.messageET) as EditText
        fun send(text: String) {
            (main.view(R.id.callReasonET) as EditText).setText("Delivery")
            message.setText(text)
            main.view(R.id.sendBtn).performClick()
        }
        // A baseline, since toasts from earlier tests may already be counted.
        val toasts = ShadowToast.shownToastCount()
        send("First")
        waitUntil { ShadowToast.shownToastCount() == toasts + 1 }
        send("Second")
        // Read right after the second send: no new toast and the field still holding Second show
        // the first answer was not applied to the second message.
        assertEquals(listOf<Any>(toasts + 1, "Second"), listOf(ShadowToast.shownToastCount(), message.text.toString()))
        // The second message's own answer clears the field.
        waitUntil { message.text.isEmpty() }
        // Both messages reached the server, in order.
        assertEquals(listOf("First", "Second"), synchronized(store) { store.contactMessages.filter { it["user_id"] == "${user.id}" }.map { it["message"] } })
    }

    /** A25: the product-ids notification tapped again opens its list once, from the new answer. */
    @Test
    fun productIdsNotificationTappedAgain() {
        signIn("Twice")
        val main = launchMain()
        main.open(R.string.notifications)
        // The activity-scoped HomeViewModel; its value changes when the product-ids answer
        // arrives.
        val products = ViewModelProvider(main)[HomeViewModel::class.java].dataNotificationProducts
        repeat(2) {
            val earlier = products.value
            main.notices(5)[1].performClick()
            // Waits for a different object than the round started with, so the second round needs
            // a fresh answer and cannot accept the first round's value.
            waitUntil { products.value !== earlier }
            idle()
            assertEquals(listOf(1, 3, 9), main.currentScreen()!!.products())
            main.back()
            // One back returns to the list, so the tap opened exactly one list screen.
            assertTrue(main.currentScreen() is NotificationsFragment)
        }
    }
}
