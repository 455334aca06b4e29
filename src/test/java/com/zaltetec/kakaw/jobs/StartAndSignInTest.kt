/*
 * Exercises start-up and sign-in under Robolectric with the in-process TestBackend: the splash's
 * routing after its clip ends, then the country list, login and activation screens of
 * AuthActivity. Helpers launch activities, end the splash clip by hand, and wait for the next
 * started intent, because routing depends on network answers. Server state is read or altered in
 * backend.store under its lock. withSettings restores the server settings in a finally block, so
 * one test's version flags reach no other test. Client state lives in the app's shared
 * preferences, which tests write to set up a session and read to check it.
 */
package com.zaltetec.kakaw.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.activity.SplashActivity
import com.zaltetec.kakaw.ui.fragment.auth.ActivationFragment
import com.zaltetec.kakaw.ui.fragment.auth.LoginFragment
import com.zaltetec.kakaw.ui.fragment.auth.SelectCountryFragment
import com.zaltetec.kakaw.ui.fragment.dialog.ProblemDialogFragment
import com.zaltetec.kakaw.ui.fragment.dialog.UpdateDialogFragment
import com.zaltetec.kakaw.ui.fragment.dialog.UpdateOrNoDialogFragment
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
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
import org.robolectric.shadows.ShadowDialog

/** Issue 10, jobs 1-5: the splash, the routing after it, choosing a country, registering and activating. */
@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    /**
     * Getters, so each use reads the current backend and preferences.
     */
    private val backend get() = TestBackend.backend
    private val prefs get() = Constant.getSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun startBackend() {
        // Only the effect of reading the property matters here; the value is discarded.
        TestBackend.backend
    }

    /** Launches the splash with [intent] and lets its clip end. */
    private fun splash(intent: Intent = Intent()): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Calling the VideoView's completion listener by hand ends the clip at once, so the splash
        // goes on as after playback.
        shadowOf(shadowOf(splash).contentView as VideoView).onCompletionListener.onCompletion(null)
        return splash
    }

    private fun nextStarted(activity: android.app.Activity): Intent {
        // Routing follows an asynchronous answer, so wait for an intent; nextStartedActivity then
        // consumes it, and a second call would see the following one.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun auth(intent: Intent = Intent()) = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()

    private fun AuthActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.auth_container)

    /** The country list of a fresh start, then a tap on row [row]. */
    private fun chooseCountry(row: Int): AuthActivity {
        // With no stored token, AuthActivity opens on the country list.
        val auth = auth()
        val list = auth.findViewById<RecyclerView>(R.id.countriesRV)!!
        // The backend lists two countries; rows 0 and 1 are the only valid choices.
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // Laid out so view holders are bound and findViewHolderForAdapterPosition finds the row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return auth
    }

    private fun AuthActivity.submitLogin(name: String, phone: String) {
        findViewById<EditText>(R.id.edName).setText(name)
        findViewById<EditText>(R.id.edPhone).setText(phone)
        findViewById<View>(R.id.btnLogin).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no dialog is showing or it lacks that view, which lets tests assert nothing is
     * displayed.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

    /**
     * first throws when the server has no user with that phone.
     */
    private fun serverUser(phone: String) = synchronized(backend.store) { backend.store.users.first { it.phone == phone } }

    /** Runs [block] while the server's settings name [version], [forceUpdate] and [forceClose]. */
    private fun withSettings(version: String, forceUpdate: Boolean, forceClose: Boolean, block: () -> Unit) {
        val s = backend.store.seed.settings
        val saved = Triple(s.android_version, s.forceUpdate, s.forceClose)
        // Changed under the store's lock, and restored in finally even when block throws.
        synchronized(backend.store) { s.android_version = version; s.forceUpdate = forceUpdate; s.forceClose = forceClose }
        try {
            block()
        } finally {
            synchronized(backend.store) { s.android_version = saved.first; s.forceUpdate = saved.second; s.forceClose = saved.third }
        }
    }

    private inline fun <reified T : DialogFragment> SplashActivity.dialog(): T {
        // The dialog is added only after the settings answer, hence the wait; reified T makes the
        // is-checks possible.
        waitUntil { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /** forceClose: the problem dialog, whose button closes the app; another version: the forced or the optional update. */
    @Test
    fun splashSettingsShowTheProblemAndUpdateDialogs() {
        // forceClose with version 1.0: the problem dialog's button finishes the splash and starts
        // nothing.
        withSettings("1.0", forceUpdate = false, forceClose = true) {
            val splash = splash()
            splash.dialog<ProblemDialogFragment>().requireDialog().findViewById<View>(R.id.btnOK).performClick()
            assertTrue(splash.isFinishing)
            assertNull(shadowOf(splash).peekNextStartedActivity())
        }
        // Another version with forceUpdate: the button opens the store listing for this package,
        // and the splash stays open, so the user cannot go on.
        withSettings("2.0", forceUpdate = true, forceClose = false) {
            val splash = splash()
            val update = splash.dialog<UpdateDialogFragment>()
            update.requireDialog().findViewById<View>(R.id.btnUpdate).performClick()
            val market = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, market.action)
            assertEquals("market://details?id=com.zaltetec.kakaw", market.dataString)
            assertFalse(splash.isFinishing)
        }
        withSettings("2.0", forceUpdate = false, forceClose = false) {
            val splash = splash()
            // Without forceUpdate the forced dialog must not appear; only the optional one does.
            assertTrue(splash.supportFragmentManager.fragments.none { it is UpdateDialogFragment })
            splash.dialog<UpdateOrNoDialogFragment>().requireDialog().findViewById<View>(R.id.btnCancel).performClick()
            assertEquals(AuthActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertTrue(splash.isFinishing)
        }
    }

    /** A saved country the server no longer lists resets the token and activation: the user starts over. */
    @Test
    fun splashResetsTheSessionOfACountryNoLongerListed() {
        signIn()
        // 99 is a country id the server does not list.
        prefs.edit().putInt("countryID", 99).commit()
        val splash = splash()
        // The token is reset to an empty string rather than removed; the null default tells the
        // two apart.
        waitUntil { prefs.getString("token", null) == "" }
        assertFalse(prefs.getBoolean("accountACTIVATED", true))
        // The forwarded intent, fed to a new AuthActivity, opens the country list.
        assertTrue(auth(nextStarted(splash)).screen() is SelectCountryFragment)
    }

    /** An activated account goes on to MainActivity with only the non-empty extras, and sends the stored push token. */
    @Test
    fun activatedAccountGoesToMainAndRefreshesThePushToken() {
        val user = signIn()
        prefs.edit().putString("deviceToken", "device-token-a2").commit()
        // productID is non-empty, orderID empty and url null; only productID should be carried to
        // MainActivity.
        val auth = auth(Intent().putExtra("productID", "2").putExtra("orderID", "").putExtra("url", null as String?))
        val main = nextStarted(auth)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("2", main.getStringExtra("productID"))
        assertFalse(main.hasExtra("orderID") || main.hasExtra("url") || main.hasExtra("catID"))
        // The stored device token reaches the server asynchronously.
        waitUntil { serverUser(user.phone).deviceToken == "device-token-a2" }
    }

    /** A tap on a country stores it, its currency and id and opens the login with its code; skip goes on as a guest. */
    @Test
    fun choosingACountryOpensTheLoginWhereSkipGoesOnAsGuest() {
        // Row 1 is the second listed country; the whole Country is stored as JSON, and regus is
        // read back from it.
        val auth = chooseCountry(1)
        assertEquals(4, prefs.getInt("countryID", 0))
        assertEquals("دك", prefs.getString("selectedCurrency", null))
        assertEquals("^5[0-9]{8}$", Gson().fromJson(prefs.getString("selectedCountry", ""), Country::class.java).regus)
        assertTrue(auth.screen() is LoginFragment)
        assertEquals("966", auth.findViewById<TextView>(R.id.countryCodeTV).text.toString())

        auth.findViewById<View>(R.id.skipLoginBtn).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertTrue(auth.isFinishing)
        // Skipping leaves the token empty: the user goes on as a guest.
        assertEquals("", prefs.getString("token", ""))
    }

    /** Register with name and phone, then the SMS code completes the pin field and opens MainActivity. */
    @Test
    fun registerWithNameAndPhoneThenActivate() {
        val auth = chooseCountry(0)
        // The local number is entered without a country code.
        auth.submitLogin("Huda", "61000001")
        waitUntil { auth.screen() is ActivationFragment }
        // The server holds the number with the country code 965 prepended: 965 + 61000001 gives
        // 96561000001.
        val user = serverUser("96561000001")
        assertEquals("Huda", user.name)
        assertEquals(3, user.countryId)
        // The token is stored with a "Bearer " prefix.
        assertEquals("Bearer " + user.token, prefs.getString("token", ""))
        assertEquals(user.id, prefs.getInt("UserID", 0))
        assertEquals("96561000001", prefs.getString("phoneNumber", ""))
        assertFalse(prefs.getBoolean("accountACTIVATED", false))

        // Only the text is set: a complete pin submits itself, with no tap on the check button.
        auth.findViewById<EditText>(R.id.pinCode).setText(backend.activationCode("96561000001"))
        assertEquals(MainActivity::class.java.name, nextStarted(auth).component!!.className)
        assertTrue(prefs.getBoolean("accountACTIVATED", false))
        assertTrue(serverUser("96561000001").activated)
    }

    /** Empty name, empty phone and a phone failing the country's pattern stay local; the server's refusal shows in the dialog. */
    @Test
    fun loginRefusesMissingOrWrongInput() {
        val auth = chooseCountry(0)
        val name = auth.findViewById<EditText>(R.id.edName)
        val phone = auth.findViewById<EditText>(R.id.edPhone)
        auth.submitLogin("", "61000002")
        assertEquals(auth.getString(R.string.required_field), name.error?.toString())
        auth.submitLogin("Ali", "")
        assertEquals(auth.getString(R.string.required_field), phone.error?.toString())
        // 41000002 fails the first country's phone pattern.
        auth.submitLogin("Ali", "41000002")
        assertEquals(auth.getString(R.string.wrong_phone_number), phone.error?.toString())
        // None of the three refused attempts reached the server.
        assertTrue(synchronized(backend.store) { backend.store.users.none { it.phone.endsWith("1000002") } })

        // A blank name passes the local check, so the server refuses it and its message shows in
        // the dialog.
        auth.submitLogin("   ", "61000002")
        waitUntil { dialogText(R.id.textView6) == "رقم الهاتف والاسم مطلوبان" }
        assertTrue(auth.screen() is LoginFragment)
        assertEquals("", prefs.getString("token", ""))
    }

    /** A token without activation opens the activation: empty and wrong codes, the resend link after the countdown, back. */
    @Test
    fun activationRefusesEmptyAndWrongCodesResendsAndGoesBack() {
        // Registers straight into the store, bypassing the app, to get a token whose account is
        // not activated.
        val token = synchronized(backend.store) {
            (backend.store.register(mapOf("mobile_number" to "96561000003", "first_name" to "Sara", "country_id" to "3"), "ar") as Map<*, *>)["token"]
        }
        prefs.edit().putString("token", "Bearer $token").commit()
        val auth = auth()
        val activation = auth.screen() as ActivationFragment
        val check = auth.findViewById<TextView>(R.id.btnCheck)

        check.performClick()
        // An empty code is refused locally with a dialog.
        assertEquals(auth.getString(R.string.empty_fields), dialogText(R.id.tvDialogText))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        auth.findViewById<EditText>(R.id.pinCode).setText("0000")
        waitUntil { dialogText(R.id.tvDialogText) == auth.getString(R.string.wrong_code) }
        // After a wrong code the check button's text becomes try_again.
        assertEquals(auth.getString(R.string.try_again), check.text.toString())
        assertFalse(serverUser("96561000003").activated)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()

        val resend = auth.findViewById<View>(R.id.tvResend)
        // The countdown starts once the settings have loaded; until then the resend link stays
        // hidden.
        waitUntil { ViewModelProvider(activation)[AuthViewModel::class.java].dataSettings.value != null }
        assertEquals(View.GONE, resend.visibility)
        // Advances the looper's fake clock by 21 seconds, enough for the countdown to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(View.VISIBLE, resend.visibility)
        resend.performClick()
        // The link opens the activation_url from the server settings and hides itself again.
        assertEquals(backend.store.seed.settings.activation_url, shadowOf(auth).nextStartedActivity.dataString)
        assertEquals(View.GONE, resend.visibility)

        auth.findViewById<View>(R.id.returnToLogin).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Going back to login clears the token and the activation flag and shows the country list.
        assertEquals("", prefs.getString("token", null))
        assertFalse(prefs.getBoolean("accountACTIVATED", true))
        assertTrue(auth.screen() is SelectCountryFragment)
    }

    /** A registration refused, then a wrong code, each retried: a retry handles only its own answer. */
    @Test
    fun signInRetriesHandleOnlyTheirOwnAnswers() {
        val auth = chooseCountry(0)
        auth.submitLogin("   ", "61000004")
        waitUntil { dialogText(R.id.textView6) == "رقم الهاتف والاسم مطلوبان" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        // Counted after the refusal's dialog is dismissed, so the retry is shown to add none.
        val dialogs = ShadowDialog.getShownDialogs().size
        auth.submitLogin("Mona", "61000004")
        waitUntil { auth.screen() is ActivationFragment }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        auth.findViewById<EditText>(R.id.pinCode).setText("0000")
        waitUntil { dialogText(R.id.tvDialogText) == auth.getString(R.string.wrong_code) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        auth.findViewById<EditText>(R.id.pinCode).setText(backend.activationCode("96561000004"))
        // The correct code right after a wrong one brings no second wrong-code dialog.
        assertNull(dialogText(R.id.tvDialogText))
        assertEquals(MainActivity::class.java.name, nextStarted(auth).component!!.className)
        // Exactly one MainActivity was started.
        assertNull(shadowOf(auth).peekNextStartedActivity())
    }

    /** Registering writes no request or response body to the log: the phone number stays out of it. */
    @Test
    fun registeringLogsNoBodies() {
        // A concurrent queue, since OkHttp may publish records from its own threads.
        val lines = ConcurrentLinkedQueue<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message ?: "" }
            override fun flush() {}
            override fun close() {}
        }
        // Held here so that the logger OkHttp looks up later is this one, with the handler.
        val logger = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(log) }
        try {
            val auth = chooseCountry(0)
            auth.submitLogin("Huda", "61000004")
            waitUntil { auth.screen() is ActivationFragment }
        } finally {
            logger.removeHandler(log)
        }
        // Shows the handler did see the traffic, so the check that follows is meaningful.
        assertTrue(lines.any { it.contains("user/register") })
        assertTrue(lines.none { it.contains("61000004") })
    }

    /** The optional update shown while the screen turns: the dialog comes back and "later" still goes on. */
    @Test
    fun optionalUpdateComesBackAfterTurning() {
        withSettings("2.0", forceUpdate = false, forceClose = false) {
            // Built through a controller so recreate can rebuild the same splash, as when the
            // screen turns.
            val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
            shadowOf(shadowOf(controller.get()).contentView as VideoView).onCompletionListener.onCompletion(null)
            controller.get().dialog<UpdateOrNoDialogFragment>()
            // The fragment manager restores the dialog in the new instance, whose later button
            // must still route to AuthActivity.
            controller.recreate()
            val splash = controller.get()
            splash.dialog<UpdateOrNoDialogFragment>().requireDialog().findViewById<View>(R.id.btnCancel).performClick()
            assertEquals(AuthActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }
}
