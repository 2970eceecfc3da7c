/*
 * Builds the launcher activity from the manifest's launch intent and lets the splash run its
 * delayed handoff. It then builds the activity the splash started from the recorded intent and
 * draws that window to a PNG.
 */
package vis.smart.apps.wtsappgallery

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its users do: storage access granted, the launcher intent from the manifest,
 * the splash handing over to the next screen; writes that screen to target/main-screen.png.
 * Run it with `mvn -q test -Dtest=StartApp`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Fails here when the manifest has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch
        ).setup().get()
        // Advances the main looper's clock by a second, so tasks the splash posted with a delay
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The intent the splash started, recorded rather than launched; it is null if the splash
        // started none.
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(Activity::class.java), next
        ).setup().get()
        // Runs what the new screen posted before drawing.
        shadowOf(Looper.getMainLooper()).idle()

        val root = screen.window.decorView
        // Sized by the decor view, which setup lays out at the 360 by 640 dp qualifiers.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        // PNG is lossless, so the quality of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.javaClass.simpleName} drawn to ${png.absolutePath}")
    }
}
