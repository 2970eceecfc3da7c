/*
 * Drives GalleryActivity and its GalleryFragment viewer with four status-folder files of different
 * types, checking paging, the top bar, save, share, the info dialog and drag-to-dismiss.
 * openViewer builds the launching intent from the list, the start index and a download path, then
 * idles the main looper so fragment transactions have finished before anything is looked up. The
 * extension helpers find the viewer by its fragment tag and search views only inside its view.
 * drag feeds a synthetic touch sequence to the DragLayout and checks the pager's offset and the
 * background fade while the finger is still down.
 */
package vis.smart.apps.wtsappgallery.gallery

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryActivity
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment
import vis.smart.apps.wtsappgallery.gallery.ui.custom.DragLayout
import vis.smart.apps.wtsappgallery.idle
import vis.smart.apps.wtsappgallery.logged
import vis.smart.apps.wtsappgallery.storageFile
import vis.smart.apps.wtsappgallery.ui.info.InfoDialogFragment

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * The save test looks for copied files here, inside the application's cache directory.
     */
    private val downloads = File(RuntimeEnvironment.getApplication().cacheDir, "downloads")

    /**
     * The same absolute path of a file made by storageFile is passed twice, and the bare name is
     * passed as the display name.
     */
    private fun media(name: String, type: MediaType): Media {
        val path = storageFile("WhatsApp/Media/.Statuses/$name").absolutePath
        return Media(path, type, path, false, name)
    }

    /**
     * The default gives a real download folder. Passing an empty string is how the save test
     * checks that the save button is hidden.
     */
    private fun openViewer(index: Int, downloadPath: String = downloads.path): GalleryActivity {
        val list = arrayListOf(
            media("a.jpg", MediaType.IMAGE), media("b.opus", MediaType.AUDIO),
            media("c.pdf", MediaType.PDF), media("d.mp4", MediaType.VIDEO)
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), GalleryActivity::class.java)
            .putExtra(GalleryActivity.ARG_LIST_OF_MEDIA, list)
            .putExtra(GalleryActivity.ARG_INITIALLY_CHECKED_ITEM_INDEX, index)
            .putExtra(GalleryActivity.ARG_DOWNLOAD_PATH, downloadPath)
        // setup() takes the activity through create, start and resume. idle() then drains the
        // posted work so the viewer fragment is attached.
        return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * This returns null once the viewer fragment has been removed, which is how the dismissal
     * tests detect a close.
     */
    private fun GalleryActivity.viewer() =
        supportFragmentManager.findFragmentByTag("fragment_tag_gallery") as GalleryFragment?

    private fun GalleryActivity.view(id: Int): View = viewer()!!.requireView().findViewById(id)

    private fun GalleryActivity.fileName() = (view(R.id.tvFileName) as TextView).text.toString()

    private fun GalleryActivity.pager() = view(R.id.viewPager) as ViewPager

    private fun GalleryActivity.showPage(index: Int) {
        pager().currentItem = index
        idle()
    }

    private fun GalleryActivity.drag(distance: Float) {
        val layout = view(R.id.dragLayout) as DragLayout
        val time = SystemClock.uptimeMillis()
        // Every event uses the same time and x = 100, so only vertical movement reaches the
        // layout.
        fun send(action: Int, y: Float) =
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        send(MotionEvent.ACTION_DOWN, 100f)
        send(MotionEvent.ACTION_MOVE, 120f)
        // The pager's offset after this move equals the full distance from the down point at y =
        // 100, not from the intermediate 120.
        send(MotionEvent.ACTION_MOVE, 100f + distance)
        assertEquals(distance, pager().translationY, 0.01f)
        // The background alpha is 1 - distance / (3 * dismissLength). At half the length that is 1
        // - 1/6 ≈ 0.83, and at twice the length it is 1 - 2/3 ≈ 0.33.
        assertEquals(1 - distance / (3 * dismissLength()), view(R.id.backgroundColorView).alpha, 0.01f)
        send(MotionEvent.ACTION_UP, 100f + distance)
        idle()
    }

    /**
     * This is in pixels. Drag distances are given as multiples of it so they do not depend on
     * screen density.
     */
    private fun GalleryActivity.dismissLength() = resources.getDimensionPixelSize(R.dimen.dismiss_path_length)

    @Test
    fun theActivityShowsTheViewerOnTheGivenItemAndPagesShowNameAndPlaceholder() {
        val first = openViewer(0)
        assertEquals("a.jpg", first.fileName())
        // An image page shows no placeholder, while the audio and PDF pages below do show one.
        assertEquals(View.GONE, first.view(R.id.ivPlaceHolder).visibility)

        val gallery = openViewer(1)
        assertEquals(1, gallery.pager().currentItem)
        assertEquals("b.opus", gallery.fileName())
        assertEquals(View.VISIBLE, gallery.view(R.id.ivPlaceHolder).visibility)
        gallery.showPage(2)
        assertEquals("c.pdf", gallery.fileName())
        assertEquals(View.VISIBLE, gallery.view(R.id.ivPlaceHolder).visibility)
        assertEquals("c.pdf", gallery.viewer()!!.selectedMedia.fileName)
        assertTrue(logged("Ads", "banner request"))
        // The video next to the shown page has its player prepared on the file.
        assertTrue(logged("ExoPlayerImpl", "Init"))

        // Recreated, as on rotation, the activity keeps the one viewer it restores.
        val recreated = Robolectric.buildActivity(GalleryActivity::class.java, first.intent).setup().recreate().get()
        idle()
        // Exactly one GalleryFragment must exist after recreation, so the restored viewer is not
        // joined by a newly added second one.
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it is GalleryFragment })
    }

    @Test
    fun aTapOnThePageTogglesTheTopBar() {
        val gallery = openViewer(0)
        val page = gallery.pager().getChildAt(0)
        // The first tap hides the top bar and the file name, and a second tap shows them again.
        page.performClick()
        idle()
        assertEquals(View.GONE, gallery.view(R.id.topView).visibility)
        assertEquals(View.GONE, gallery.view(R.id.tvFileName).visibility)
        page.performClick()
        idle()
        assertEquals(View.VISIBLE, gallery.view(R.id.topView).visibility)
    }

    @Test
    fun saveCopiesTheShownItemIntoTheDownloadPathAndNeedsOne() {
        val gallery = openViewer(0)
        gallery.showPage(2)
        // The shown page is index 2, so c.pdf is the file copied into the download folder and the
        // confirmation toast is shown.
        gallery.view(R.id.ivSave).performClick()
        assertTrue(File(downloads, "c.pdf").exists())
        assertEquals("File saved", ShadowToast.getTextOfLatestToast())

        // With an empty download path the viewer hides the save button.
        assertEquals(View.GONE, openViewer(0, downloadPath = "").view(R.id.ivSave).visibility)
    }

    @Test
    fun shareSendsTheShownItemThroughAChooser() {
        val gallery = openViewer(0)
        gallery.view(R.id.ivShare).performClick()
        var chooser = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        var sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/*", sent.type)
        assertEquals(Uri.parse(gallery.viewer()!!.selectedMedia.url), sent.getParcelableExtra(Intent.EXTRA_STREAM))

        gallery.showPage(2)
        gallery.view(R.id.ivShare).performClick()
        chooser = shadowOf(gallery).nextStartedActivity
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", sent.type)
    }

    @Test
    fun infoShowsNamePathSizeAndTypeUntilOk() {
        val gallery = openViewer(2)
        gallery.view(R.id.ivInfo).performClick()
        idle()
        val info = gallery.supportFragmentManager.findFragmentByTag("dialog") as InfoDialogFragment
        val root = info.requireView()
        val text = { id: Int -> root.findViewById<TextView>(id).text.toString() }
        assertEquals("c.pdf", text(R.id.tvName))
        assertEquals("File Path: \"${gallery.viewer()!!.selectedMedia.url}\"", text(R.id.tvPath))
        // The size line uses the same "0.00 Kb" format that Utils.getFileSize produces.
        assertEquals("File Size: 0.03 Kb", text(R.id.tvFileSize))
        // The type is the MIME type found from the extension.
        assertEquals("File Type: application/pdf", text(R.id.tvFileType))
        root.findViewById<Button>(R.id.btnOk).performClick()
        idle()
        // OK removes the dialog, so its tag is no longer found.
        assertNull(gallery.supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun aShortDragSnapsBackAndALongOneOrTheBackArrowCloses() {
        val gallery = openViewer(0)
        // Half the dismiss length is not enough to close the viewer: on release the offset and
        // alpha return to 0 and 1, and the viewer stays added.
        gallery.drag(gallery.dismissLength() / 2f)
        assertEquals(0f, gallery.pager().translationY, 0f)
        assertEquals(1f, gallery.view(R.id.backgroundColorView).alpha, 0f)
        assertTrue(gallery.viewer()!!.isAdded)

        // Twice the dismiss length removes the viewer fragment, and the back arrow below does the
        // same.
        gallery.drag(gallery.dismissLength() * 2f)
        assertNull(gallery.viewer())

        val again = openViewer(0)
        again.view(R.id.ivBack).performClick()
        idle()
        assertNull(again.viewer())
    }

    @Test
    fun noDragIsFollowedWhileDraggingIsOff() {
        val gallery = openViewer(0)
        val layout = gallery.view(R.id.dragLayout) as DragLayout
        // The drag() helper cannot be used here because it asserts that the pager follows the
        // finger. A 300 px move must leave the pager in place and the viewer open.
        layout.draggingIsEnabled = false
        val time = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100f, 400f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100f, 400f, 0))
        idle()
        assertEquals(0f, gallery.pager().translationY, 0f)
        assertTrue(gallery.viewer()!!.isAdded)
    }
}
