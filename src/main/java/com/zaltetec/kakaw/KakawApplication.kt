package com.zaltetec.kakaw

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * Starts Firebase for the whole app. No merged manifest provider does it here, so the
 * Application does, before any screen asks FirebaseMessaging or FirebaseInstanceId.
 */
class KakawApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
