/*
 * Opens the link extra with ACTION_VIEW and closes itself at once.
 */
package vis.smart.apps.wtsappgallery.ui.link

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Opened from a push notification that carries a "link": hands the link to the app that shows it.
 */
class LinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no link extra nothing is started, and finish runs either way.
        intent.getStringExtra("link")?.let {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        }
        finish()
    }
}
