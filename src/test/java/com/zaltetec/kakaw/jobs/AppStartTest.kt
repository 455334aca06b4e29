/*
 * Drives the launch path under Robolectric: the splash activity's video completion is fired by
 * hand, and the intent it then starts must target the auth activity. That same intent builds the
 * auth activity, whose country list loads from the test backend until it holds two entries, after
 * which the first title is checked.
 */
package com.zaltetec.kakaw.jobs

import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.SplashActivity
import com.zaltetec.kakaw.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun startBackend() {
        // The value is discarded; only the access matters.
        TestBackend.backend
    }

    /** The app starts from its launcher, plays the clip, then reaches the server's country list. */
    @Test
    fun splashReachesTheCountryList() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = shadowOf(splash).contentView as VideoView
        // Playback never runs here, so the completion listener is called directly, with no player.
        shadowOf(video).onCompletionListener.onCompletion(null)
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)

        // Passing the captured intent gives the auth activity the same extras the splash sent.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        val list = auth.findViewById<RecyclerView>(R.id.countriesRV)!!
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // Without a layout pass the list binds no view holders, and the lookup below would return
        // null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("الكويت", first.findViewById<TextView>(R.id.countryTitleTV)!!.text.toString())
    }
}
