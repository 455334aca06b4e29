package com.zaltetec.kakaw

import android.os.Looper
import com.zaltetec.kakaw.backend.Backend
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * One backend stand-in for the whole test run: RetrofitInstance reads its base URLs once per
 * process, so every test talks to the same server on 127.0.0.1. Tests call [backend] in @Before.
 */
object TestBackend {
    private val server: Backend by lazy {
        Backend.start(0).also {
            System.setProperty("kakaw.api.url", it.baseUrl)
            System.setProperty("kakaw.payment.url", it.baseUrl)
        }
    }

    val backend: Backend
        get() {
            // Lifecycle 2.3 keeps its first AndroidViewModelFactory, and with it the first test's
            // Application (whose preferences the view models read), for the whole run: drop it so
            // that this test's view models get this test's Application.
            androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
                .apply { isAccessible = true }.set(null, null)
            return server
        }
}

/** Runs the main looper until [condition] holds, while the app's requests go to the backend. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** A user that exists on the backend: registered and activated, with the token the app stores. */
class TestUser(val id: Int, val name: String, val phone: String, val token: String)

private var phoneCounter = 50000000

/**
 * Registers and activates a new user on the backend (a fixture, over HTTP as the app would), then
 * stores what LoginFragment, SelectCountryFragment and ActivationFragment store after a sign-in.
 */
fun signIn(name: String = "Test User", withAddress: Boolean = true): TestUser {
    val backend = TestBackend.backend
    val phone = "965" + (phoneCounter++)
    val client = okhttp3.OkHttpClient()
    fun post(path: String, token: String, body: okhttp3.RequestBody): com.google.gson.JsonObject {
        val request = okhttp3.Request.Builder().url(backend.baseUrl + path)
            .header("lang", "ar").header("country", "3").header("Authorization", token).post(body).build()
        client.newCall(request).execute().use {
            return com.google.gson.Gson().fromJson(it.body!!.string(), com.google.gson.JsonObject::class.java)
        }
    }
    val form = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("mobile_number", phone).addFormDataPart("device_token", "")
        .addFormDataPart("first_name", name).addFormDataPart("country_id", "3").build()
    val data = post("user/register", "", form).getAsJsonObject("data")
    val token = "Bearer " + data.get("token").asString
    val code = backend.activationCode(phone)!!
    val json = "application/json".toMediaType()
    post("user/activateAccount", token, com.google.gson.Gson().toJson(mapOf("code" to code)).toRequestBody(json))
    if (withAddress) {
        // One default address in region 1 (Sharq: minimum order 5, delivery 1), so Home stays on Home.
        val address = mapOf("id" to 0, "title" to "Home", "city_id" to 1, "region_id" to 1, "street" to "10",
            "block" to "2", "avenue" to "", "building" to "7", "flat" to "", "floor" to "", "type" to "house",
            "mobile" to phone, "notes" to "", "lat" to "", "default" to true)
        post("address/add", token, com.google.gson.Gson().toJson(address).toRequestBody(json))
    }

    val context = org.robolectric.RuntimeEnvironment.getApplication()
    val country = com.zaltetec.kakaw.model.city.Country(3, "الكويت", 1, "", "دك", "KWD", "965", "^[569][0-9]{7}$", "KWD")
    com.zaltetec.kakaw.util.Constant.getSharedEditor(context)
        .putInt("countryID", 3)
        .putString("selectedCurrency", "دك")
        .putString("selectedCountry", com.google.gson.Gson().toJson(country))
        .putInt("UserID", data.get("user_id").asInt)
        .putString("USERNAME", name)
        .putString("phoneNumber", phone)
        .putString("token", token)
        .putBoolean("accountACTIVATED", true)
        .commit()
    return TestUser(data.get("user_id").asInt, name, phone, token)
}

/** Starts MainActivity as AuthActivity does (optionally with its extras) and lets HomeFragment load. */
fun launchMain(intent: android.content.Intent? = null): com.zaltetec.kakaw.ui.activity.MainActivity {
    val main = if (intent == null) org.robolectric.Robolectric.buildActivity(com.zaltetec.kakaw.ui.activity.MainActivity::class.java)
    else org.robolectric.Robolectric.buildActivity(com.zaltetec.kakaw.ui.activity.MainActivity::class.java, intent)
    return main.setup().get()
}

/** The screen shown in MainActivity's frame_container. */
fun androidx.fragment.app.FragmentActivity.currentScreen(): androidx.fragment.app.Fragment? =
    supportFragmentManager.findFragmentById(R.id.frame_container)
