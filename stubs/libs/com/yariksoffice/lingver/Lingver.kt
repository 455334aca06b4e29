/*
 * Stand-in for the Lingver library (com.yariksoffice:lingver), which no registry here serves. It is a
 * small stand-in written from the app's calls: getInstance() and setLocale(context, locale) only.
 */
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import java.util.Locale

/**
 * Applies a locale to the default locale, the application's resources and the given context's
 * resources. The locale is also applied to every activity created afterwards, because a new
 * activity gets its own resources with the system's locale.
 */
class Lingver private constructor() {
    private var locale: Locale? = null
    private var callbacksRegistered = false

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        Locale.setDefault(locale)
        updateResources(context.applicationContext.resources, locale)
        updateResources(context.resources, locale)
        val application = context.applicationContext as? Application
        if (application != null && !callbacksRegistered) {
            callbacksRegistered = true
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    this@Lingver.locale?.let { updateResources(activity.resources, it) }
                }
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }

    @Suppress("DEPRECATION")
    private fun updateResources(resources: Resources, locale: Locale) {
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    companion object {
        private val instance = Lingver()

        @JvmStatic
        fun getInstance(): Lingver = instance
    }
}
