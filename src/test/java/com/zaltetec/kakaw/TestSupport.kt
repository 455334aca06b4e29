package com.zaltetec.kakaw

import android.os.Looper
import com.zaltetec.kakaw.backend.Backend
import org.robolectric.Shadows.shadowOf

/**
 * One backend stand-in for the whole test run: RetrofitInstance reads its base URLs once per
 * process, so every test talks to the same server on 127.0.0.1.
 */
object TestBackend {
    val backend: Backend by lazy {
        Backend.start(0).also {
            System.setProperty("kakaw.api.url", it.baseUrl)
            System.setProperty("kakaw.payment.url", it.baseUrl)
        }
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
