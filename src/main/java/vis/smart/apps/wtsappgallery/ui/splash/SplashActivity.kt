/*
 * Shows the splash layout, then posts a one-second delayed task on a Handler that opens
 * MainActivity and finishes this activity so Back does not return to it.
 */
package vis.smart.apps.wtsappgallery.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {

    private val SPLASH_TIME_OUT: Long = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        showSplash()
    }

    private fun showSplash() {
        Handler().postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, SPLASH_TIME_OUT)
    }
}
