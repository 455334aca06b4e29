/*
 * Drives the app's push and logout paths against the shared test backend under Robolectric. A push
 * is built as a `RemoteMessage` bundle and fed straight to the messaging service. Taps are
 * followed by replaying the intents it posts through SplashActivity, AuthActivity and MainActivity
 * in turn. The logout tests end sessions from the drawer, with a token the server rejects, or by
 * disabling the user in the backend's store. `assertLoggedOut` then checks the cleared preferences
 * and the AuthActivity that follows.
 */
package com.zaltetec.kakaw.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.service.MyFirebaseMassagingService
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.activity.SplashActivity
import com.zaltetec.kakaw.ui.fragment.auth.SelectCountryFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProductsFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 10, jobs 6-7: push messages and what they open, logout from the drawer and the forced logout. */
@RunWith(RobolectricTestRunner::class)
class PushAndLogoutTest {
    /**
     * Each of these getters is evaluated again on every access, so `notifications` always lists
     * what the shadow NotificationManager holds at that moment.
     */
    private val backend get() = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Constant.getSharedPreferences(app)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Touching `TestBackend.backend` starts the shared backend before any test signs in or
     * launches an activity.
     */
    @Before
    fun startBackend() {
        TestBackend.backend
    }

    /** A message as FCM hands it over: the notification part (unless [notification] is false) and the data pairs. */
    private fun push(vararg data: Pair<String, String>, notification: Boolean = true) = RemoteMessage(Bundle().apply {
        // The `gcm.n.` keys are where `RemoteMessage` reads its notification part; without them
        // the message carries only data pairs.
        if (notification) {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "عرض جديد"); putString("gcm.n.body", "لوح بالبندق")
        }
        data.forEach { putString(it.first, it.second) }
    })

    /**
     * Waits because activities may start the next one asynchronously; reading
     * `nextStartedActivity` also removes it, so each intent is returned once.
     */
    private fun nextStarted(activity: Activity): Intent {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Reads the user under the store's lock, as every other store access here does.
     */
    private fun serverUser(id: Int) = synchronized(backend.store) { backend.store.users.first { it.id == id } }

    /** Asserts that [main] ended the session: preferences cleared, AuthActivity (country choice) shown. */
    private fun assertLoggedOut(main: MainActivity) {
        // The session's end is judged by the activity finishing, then by both preference values
        // and by AuthActivity opening on the country choice.
        waitUntil { main.isFinishing }
        assertEquals("", prefs.getString("token", null))
        assertFalse(prefs.getBoolean("accountACTIVATED", true))
        // Builds AuthActivity from the exact intent MainActivity started, so any extras it carries
        // take effect.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, nextStarted(main)).setup().get()
        assertTrue(auth.supportFragmentManager.findFragmentById(R.id.auth_container) is SelectCountryFragment)
    }

    /** Each push posts a notification; tapping one runs the splash and AuthActivity and opens the product it names. */
    @Test
    fun pushNotificationOpensTheProductItNames() {
        signIn()
        val service = Robolectric.setupService(MyFirebaseMassagingService::class.java)
        service.onMessageReceived(push("product_id" to "8"))
        Thread.sleep(20) // the notification id comes from the clock's hundredths of a second
        service.onMessageReceived(push("product_id" to "2"))
        // Keyed by the `product_id` extra of each notification's tap intent; if the second post
        // had replaced the first, only one key would remain.
        val taps = notifications.associateBy { shadowOf(it.contentIntent).savedIntent.getStringExtra("product_id") }
        assertEquals(setOf("8", "2"), taps.keys)
        val posted = taps.getValue("2")
        assertEquals("عرض جديد", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("لوح بالبندق", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        // The splash moves on only when its video completes, so the completion listener is called
        // directly.
        shadowOf(shadowOf(splash).contentView as VideoView).onCompletionListener.onCompletion(null)
        val toAuth = nextStarted(splash)
        // The id from the push's `product_id` is carried forward under the key `productID`.
        assertEquals("2", toAuth.getStringExtra("productID"))
        val auth = Robolectric.buildActivity(AuthActivity::class.java, toAuth).setup().get()
        // MainActivity is launched with the intent AuthActivity started, so the product id reaches
        // the details screen.
        val main = launchMain(nextStarted(auth))
        waitUntil {
            main.currentScreen() is ProductDetailsFragment &&
                main.findViewById<TextView>(R.id.productNameTV)?.text?.toString() == "لوح داكن بالبندق"
        }
    }

    /** A new device token is stored; data-only messages, and any message while notifications are off, post nothing. */
    @Test
    fun pushStoresTheNewTokenAndPostsNothingWhenDataOnlyOrSwitchedOff() {
        val service = Robolectric.setupService(MyFirebaseMassagingService::class.java)
        // The token passed to `onNewToken` is kept under `deviceToken` in the app's preferences.
        service.onNewToken("device-token-31")
        assertEquals("device-token-31", prefs.getString("deviceToken", ""))

        // With `notification = false` the message has only data pairs, so nothing should be
        // posted.
        service.onMessageReceived(push("product_id" to "2", notification = false))
        assertTrue(notifications.isEmpty())
        // `commit` writes synchronously, so the switched-off setting holds before the next message
        // arrives.
        prefs.edit().putBoolean("showNotifications", false).commit()
        service.onMessageReceived(push("product_id" to "2"))
        assertTrue(notifications.isEmpty())
    }

    /** MainActivity opens the order, category, product list (ids, or the list JSON) or URL named by its extras. */
    @Test
    fun mainOpensWhatThePushExtrasName() {
        signIn()
        // Each call launches a new MainActivity whose intent carries only the one extra under
        // test.
        fun open(key: String, value: String) = launchMain(Intent().putExtra(key, value))

        val order = open("orderID", "4321")
        assertTrue(order.currentScreen() is OrderDetailsFragment)
        assertEquals(order.getString(R.string.orderNumberOID, "4321"), order.findViewById<TextView>(R.id.pageTitleTV).text.toString())

        val category = open("catID", "3")
        assertEquals("3", (category.currentScreen() as CategoryProductsFragment).requireArguments().getString("categoryID"))
        // The wait passes once the subcategories of category 3 from the backend have loaded.
        waitUntil { category.findViewById<RecyclerView>(R.id.rvSubCategories)?.adapter?.itemCount == 2 }

        // The list JSON is the backend's own answer for ids 4 and 8, so both keys should give a
        // two-item list.
        val listJson = com.google.gson.Gson().toJson(synchronized(backend.store) { backend.store.productsByIds("4,8", null, "ar") })
        for ((key, value) in listOf("multi_product" to "1,3", "multi_product_id" to listJson)) {
            val list = open(key, value)
            waitUntil { list.currentScreen() is BannerProductsFragment && list.findViewById<RecyclerView>(R.id.rcDataFav)?.adapter?.itemCount == 2 }
        }

        val url = open("url", "https://example.com/offer")
        // Read without waiting: the browser intent is expected to start while MainActivity
        // launches.
        val browser = shadowOf(url).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/offer", browser.dataString)
    }

    /** Logout from the drawer tells the server, clears the session and shows AuthActivity. */
    @Test
    fun logoutFromTheDrawer() {
        val user = signIn()
        val main = launchMain()
        main.findViewById<View>(R.id.menuIV).performClick()
        val drawer = main.findViewById<ListView>(R.id.navigationLV)
        // The logout entry is found by its title rather than a fixed position, so drawer order can
        // change.
        val logout = (0 until drawer.adapter.count).first { (drawer.adapter.getItem(it) as NavigationItem).title == main.getString(R.string.nav_logout) }
        drawer.performItemClick(null, logout, 0)
        assertLoggedOut(main)
        // The server cleared the user's token, which shows that logout reached the backend.
        assertNull(serverUser(user.id).token)
    }

    /** A token the server does not know (code -6), or a profile the server disabled, ends the session on its own. */
    @Test
    fun unknownTokenOrDisabledProfileLogsOut() {
        signIn()
        prefs.edit().putString("token", "Bearer unknown-token").commit()
        assertLoggedOut(launchMain())

        // A second sign-in gives a valid session, so this second logout can only come from the
        // disabled profile.
        val user = signIn()
        synchronized(backend.store) { serverUser(user.id).disabled = true }
        assertLoggedOut(launchMain())
        // A disabled profile ends the session on the device only; the server still holds the same
        // token, stored locally with a `Bearer ` prefix.
        assertEquals(user.token, "Bearer " + serverUser(user.id).token)
    }

    /** Home shown again after another screen ends the session once when the server has disabled the profile. */
    @Test
    fun disabledProfileOnReturningHomeLogsOutOnce() {
        val user = signIn()
        val main = launchMain()
        // Holds the last profile answer seen; the identity check below waits for a new answer
        // instead of the old cached value.
        var answer: Any? = null
        /** Waits for Home and the answer to the profile request it sent, then opens "see all" and goes back. */
        fun leaveAndReturn(disable: Boolean = false) {
            waitUntil { main.currentScreen() is HomeFragment && main.currentScreen()!!.view != null }
            val profile = ViewModelProvider(main.currentScreen()!!)[HomeViewModel::class.java].dataProfile
            waitUntil { profile.value != null && profile.value !== answer }
            answer = profile.value
            // The profile is disabled only after Home's answer arrives, so the request sent on the
            // next return is the first to see it.
            if (disable) synchronized(backend.store) { serverUser(user.id).disabled = true }
            main.currentScreen()!!.requireView().findViewById<View>(R.id.allNew).performClick()
            waitUntil { main.currentScreen() is ProductsFragment }
            // Going back shows Home again, which sends another profile request.
            main.onBackPressed()
        }
        leaveAndReturn()
        leaveAndReturn()
        leaveAndReturn(disable = true)
        waitUntil { main.isFinishing }
        // Drains every started activity until none is left; exactly one AuthActivity shows the
        // session ended once.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertEquals(listOf(AuthActivity::class.java.name), started.map { it.component!!.className })
    }
}
