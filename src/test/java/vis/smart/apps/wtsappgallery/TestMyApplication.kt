/*
 * Initializes FirebaseApp, then runs the app's own onCreate.
 */
package vis.smart.apps.wtsappgallery

import com.google.firebase.FirebaseApp
import vis.smart.apps.wtsappgallery.ui.MyApplication

/**
 * The host's part of the start: on a device Firebase's content provider starts FirebaseApp before
 * the application, and Robolectric creates no content providers.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        // Drops any FirebaseApp left from an earlier test, since initializing the default app
        // twice throws.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
