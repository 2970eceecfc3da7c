/*
 * Checks startup. The test application is MyApplication, which initializes ads and logs its failed
 * push-token request. SplashActivity shows the app name, then after exactly one second starts
 * MainActivity and finishes. idleFor advances the paused main looper's clock, so the 900 ms and
 * 100 ms steps pin the hand-over to the one-second mark.
 */
package vis.smart.apps.wtsappgallery.ui

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.logged
import vis.smart.apps.wtsappgallery.ui.main.MainActivity
import vis.smart.apps.wtsappgallery.ui.splash.SplashActivity
import vis.smart.apps.wtsappgallery.waitUntil

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationStartsAndSplashHandsOverToMainAfterOneSecond() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(logged("Ads", "initialize"))
        // No Play services here: the push token request fails, and the failure is logged.
        waitUntil { logged("MyApplication", "getInstanceId failed") }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The second child of the splash layout's root is the text view holding the app name.
        val content = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(splash.getString(R.string.app_name), (content.getChildAt(1) as TextView).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)

        // This brings the total to 1000 ms, when MainActivity is started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
