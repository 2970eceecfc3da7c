/*
 * Helpers shared by the Robolectric tests: granting storage, writing aged files, running the main
 * looper, launching activities, and reading lists, toolbars and logs as the screen shows them.
 */
package vis.smart.apps.wtsappgallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

const val MINUTE = 60_000L
/**
 * One day in milliseconds, 86,400,000.
 */
const val DAY = 24 * 60 * MINUTE

fun grantStorage() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}

/** A file under the device's storage root, last modified `age` milliseconds ago. */
fun storageFile(relative: String, age: Long = 0): File {
    val file = File(Environment.getExternalStorageDirectory(), relative)
    file.parentFile!!.mkdirs()
    file.writeText(relative)
    // An age of 2 * DAY makes the file two days old.
    file.setLastModified(System.currentTimeMillis() - age)
    return file
}

/**
 * Runs every task on the main looper that is due now, without advancing the clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper and the app's worker threads run until the check holds. */
fun waitUntil(check: () -> Boolean) {
    // At most 200 rounds with a 10 ms sleep each, about two seconds plus the work itself, before
    // failing.
    repeat(200) {
        idle()
        if (check()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition never held")
}

/**
 * setup takes the activity through create, start, resume and visible; the idle afterwards runs
 * what it posted.
 */
fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().also { idle() }

fun RecyclerView.row(position: Int): View {
    idle()
    // Only rows laid out on screen have a holder; any other row fails on the !!.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The file name each row of the list shows, bound by the list's own adapter. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.names(): List<String> {
    idle()
    // The cast lets createViewHolder and bindViewHolder be called on an adapter of unknown holder
    // type.
    val rows = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until rows.itemCount).map {
        // A fresh holder for each position, so rows that are not laid out are read as well.
        val holder = rows.createViewHolder(this, rows.getItemViewType(it))
        rows.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(R.id.tvFileName).text.toString()
    }
}

fun AppCompatActivity.title(): String = findViewById<Toolbar>(R.id.toolbar).title.toString()

/** The menu items the toolbar shows now. */
fun AppCompatActivity.visibleMenu(): List<Int> {
    idle()
    val menu = findViewById<Toolbar>(R.id.toolbar).menu
    return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
}

fun AppCompatActivity.menuAction(id: Int) {
    idle()
    // Runs the item's action through the menu, with idles before and after so that state settles.
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    idle()
}

fun logged(tag: String, text: String): Boolean =
    ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }
