/*
 * Drives MainActivity under Robolectric against files placed in emulated shared storage. It checks
 * the recent status and download lists, the storage permission flow, the seven screen tiles,
 * share, rate and the ad banner. Each test first arranges storage files and access through the
 * shared helpers and only then launches the activity, because the lists reflect what is on disk at
 * launch or at a later reload. The private extensions read views by id, and answerPermissions
 * replays a prompt answer into the activity.
 */
package vis.smart.apps.wtsappgallery.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import vis.smart.apps.wtsappgallery.DAY
import vis.smart.apps.wtsappgallery.MINUTE
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment
import vis.smart.apps.wtsappgallery.grantStorage
import vis.smart.apps.wtsappgallery.idle
import vis.smart.apps.wtsappgallery.launch
import vis.smart.apps.wtsappgallery.logged
import vis.smart.apps.wtsappgallery.menuAction
import vis.smart.apps.wtsappgallery.names
import vis.smart.apps.wtsappgallery.row
import vis.smart.apps.wtsappgallery.storageFile
import vis.smart.apps.wtsappgallery.ui.audio.AudioActivity
import vis.smart.apps.wtsappgallery.ui.documents.DocumentActivity
import vis.smart.apps.wtsappgallery.ui.gif.GifActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageActivity
import vis.smart.apps.wtsappgallery.ui.status.StatusActivity
import vis.smart.apps.wtsappgallery.ui.stickers.StickerActivity
import vis.smart.apps.wtsappgallery.ui.videos.VideoActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Relative path under the storage root where status files are placed; the trailing slash lets
     * a file name be appended directly.
     */
    private val statuses = "WhatsApp/Media/.Statuses/"

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * True only for VISIBLE, so INVISIBLE and GONE both read as hidden.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun recentStatusesAreListedNewestFirstAndTyped() {
        grantStorage()
        // Ages of 30, 20, 10 and 0 minutes make doc.pdf the newest, so the expected list reverses
        // creation order.
        storageFile(statuses + "old.jpg", 30 * MINUTE)
        storageFile(statuses + "clip.mp4", 20 * MINUTE)
        storageFile(statuses + "voice.opus", 10 * MINUTE)
        storageFile(statuses + "doc.pdf", 0)
        // The .nomedia marker must not be listed, which is why five files give a count of four.
        storageFile(statuses + ".nomedia", 0)
        val main = launch(MainActivity::class.java)

        assertEquals("Recent Status (4)", main.text(R.id.tvStatusCount))
        assertEquals(listOf("doc.pdf", "voice.opus", "clip.mp4", "old.jpg"), main.list(R.id.rvRecentStatus).names())
        assertEquals(
            listOf(MediaType.PDF, MediaType.AUDIO, MediaType.VIDEO, MediaType.IMAGE),
            main.rStatusAdapter.itemsList.map { it.type }
        )
        // A non-image item must show the placeholder view in its row.
        val pdfRow = main.list(R.id.rvRecentStatus).row(0)
        assertEquals(View.VISIBLE, pdfRow.findViewById<ImageView>(R.id.ivPlaceHolder).visibility)
        assertFalse(main.shown(R.id.tvRStatusEmpty))
    }

    @Test
    fun statusTypesFollowExtensionThenNamePrefixThenImage() {
        grantStorage()
        // Newest first the list is notes.bin, IMG-4.bin, VID-3.bin, AUD-2.bin, VID-1.jpg;
        // VID-1.jpg comes out IMAGE because its .jpg extension outranks the VID prefix, and
        // notes.bin, with neither, falls back to IMAGE.
        storageFile(statuses + "VID-1.jpg", 5 * MINUTE)
        storageFile(statuses + "AUD-2.bin", 4 * MINUTE)
        storageFile(statuses + "VID-3.bin", 3 * MINUTE)
        storageFile(statuses + "IMG-4.bin", 2 * MINUTE)
        storageFile(statuses + "notes.bin", 1 * MINUTE)
        val main = launch(MainActivity::class.java)

        assertEquals(
            listOf(MediaType.IMAGE, MediaType.IMAGE, MediaType.VIDEO, MediaType.AUDIO, MediaType.IMAGE),
            main.rStatusAdapter.itemsList.map { it.type }
        )
    }

    @Test
    fun withoutStatusesOrWithoutAccessTheEmptyLabelsShow() {
        // No grantStorage call yet, so this launch runs without storage access even though a
        // status file exists.
        storageFile(statuses + "a.jpg")
        val denied = launch(MainActivity::class.java)
        assertTrue(denied.shown(R.id.tvRStatusEmpty))
        assertTrue(denied.shown(R.id.tvRDownloadEmpty))
        assertEquals(0, denied.list(R.id.rvRecentStatus).adapter!!.itemCount)

        grantStorage()
        // Recreating the file and then deleting it leaves the statuses folder present but empty
        // for the second launch.
        File(storageFile(statuses + "a.jpg").parentFile, "a.jpg").delete()
        val empty = launch(MainActivity::class.java)
        assertEquals("Recent Status (0)", empty.text(R.id.tvStatusCount))
        assertTrue(empty.shown(R.id.tvRStatusEmpty))
    }

    @Test
    fun recentDownloadsAreTheSavedFilesOfTheLastTenDays() {
        grantStorage()
        // Only the app's own save folders count, and only files up to ten days old: 1 and 7 days
        // pass, while 11 days and the WhatsApp Images file do not.
        storageFile("WhatsAppGallery/WhatsAppGallery Images/new.jpg", 1 * DAY)
        storageFile("WhatsAppGallery/WhatsAppGallery Video/week.mp4", 7 * DAY)
        storageFile("WhatsAppGallery/WhatsAppGallery Audio/old.mp3", 11 * DAY)
        storageFile("WhatsApp/Media/WhatsApp Images/elsewhere.jpg", 0)
        val main = launch(MainActivity::class.java)

        assertEquals("Recent Downloads (2)", main.text(R.id.tvDownloadCount))
        // Compared as a set, since the test fixes no order between the two downloads.
        assertEquals(setOf("new.jpg", "week.mp4"), main.list(R.id.rvRecentDownload).names().toSet())
        assertFalse(main.shown(R.id.tvRDownloadEmpty))
    }

    @Test
    fun tappingARecentItemOpensTheViewerThereWithSaveOnlyForStatuses() {
        grantStorage()
        storageFile(statuses + "first.jpg", 2 * MINUTE)
        storageFile(statuses + "second.jpg", 1 * MINUTE)
        storageFile("WhatsAppGallery/WhatsAppGallery Images/saved.jpg", 0)
        val main = launch(MainActivity::class.java)

        // Rows are newest first, so row 1 is first.jpg, the two-minute-old file.
        main.list(R.id.rvRecentStatus).row(1).performClick()
        idle()
        var viewer = main.supportFragmentManager.findFragmentByTag("fragment_tag_gallery") as GalleryFragment
        val root = viewer.requireView()
        assertEquals("first.jpg", root.findViewById<TextView>(R.id.tvFileName).text)
        // Saving a status must copy it into the WhatsAppGallery Statuses folder.
        root.findViewById<View>(R.id.ivSave).performClick()
        assertTrue(File(main.getStoragePath("WhatsAppGallery/WhatsAppGallery Statuses/first.jpg")).exists())
        assertEquals("File saved", ShadowToast.getTextOfLatestToast())
        // Dismissing and idling first leaves only one fragment under the gallery tag when the
        // download row opens its viewer.
        viewer.dismiss()
        idle()

        // A downloads item opens the same viewer, but with the save button GONE.
        main.list(R.id.rvRecentDownload).row(0).performClick()
        idle()
        viewer = main.supportFragmentManager.findFragmentByTag("fragment_tag_gallery") as GalleryFragment
        assertEquals(View.GONE, viewer.requireView().findViewById<View>(R.id.ivSave).visibility)
    }

    @Test
    fun storageAccessIsAskedAtStartAndATileOpensItsScreenOnceGranted() {
        val main = launch(MainActivity::class.java)
        // The prompt is raised at launch, before any tile is pressed.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        main.answerPermissions(PackageManager.PERMISSION_DENIED)
        // Drops what the launch started, so the next read sees only what the tile click starts.
        shadowOf(main).clearNextStartedActivities()

        main.findViewById<View>(R.id.llVideos).performClick()
        // While access is denied, the tile asks again instead of opening VideoActivity, and it
        // starts nothing else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).peekNextStartedActivity())

        grantStorage()
        storageFile(statuses + "now.jpg")
        // Granting answers the tile's prompt: the lists reload and pick up now.jpg, and the screen
        // of the tile pressed earlier opens.
        main.answerPermissions(PackageManager.PERMISSION_GRANTED)
        assertEquals("Recent Status (1)", main.text(R.id.tvStatusCount))
        assertEquals(VideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** The user's answer to the last storage prompt. */
    private fun MainActivity.answerPermissions(result: Int) {
        val request = shadowOf(this).lastRequestedPermission
        // Calling onRequestPermissionsResult directly skips the dispatch that would clear this
        // platform Activity flag; left set, a later request from a tile would be treated as still
        // pending.
        ReflectionHelpers.setField(this, "mHasCurrentPermissionsRequest", false)
        // Every requested permission gets the same result, in an array sized to the request.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun theSevenTilesOpenTheirScreensAndAnOkResultReloadsTheLists() {
        grantStorage()
        val main = launch(MainActivity::class.java)
        val tiles = listOf(
            R.id.llStatus to StatusActivity::class.java, R.id.llImages to ImageActivity::class.java,
            R.id.llVideos to VideoActivity::class.java, R.id.llStickers to StickerActivity::class.java,
            R.id.llGif to GifActivity::class.java, R.id.llDoc to DocumentActivity::class.java,
            R.id.llAudio to AudioActivity::class.java
        )
        // nextStartedActivity consumes its entry, so each check sees only what the latest click
        // started.
        for ((tile, screen) in tiles) {
            main.findViewById<View>(tile).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        main.findViewById<View>(R.id.llImages).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // The file appears after the screen was opened, so only a reload can count it.
        storageFile("WhatsAppGallery/WhatsAppGallery Images/copied.jpg")
        // A cancelled result must not reload, so the count stays 0; the OK result then reloads and
        // finds the copy.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Recent Downloads (0)", main.text(R.id.tvDownloadCount))
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Recent Downloads (1)", main.text(R.id.tvDownloadCount))
    }

    @Test
    fun shareFromTileAndMenuSendsTheStoreLink() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.llShare).performClick()
        main.menuAction(R.id.action_share)
        // The tile and the menu item each start one send intent, read back in the order they were
        // started.
        repeat(2) {
            val sent = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, sent.action)
            assertEquals("text/plain", sent.type)
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=vis.smart.apps.wtsappgallery"))
        }
    }

    @Test
    fun rateOpensTheStoreAndFallsBackToTheWebPage() {
        val app = RuntimeEnvironment.getApplication()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.llRate).performClick()
        // By default Robolectric lets any intent start, so the market link is started as is.
        assertEquals(Uri.parse("market://details?id=vis.smart.apps.wtsappgallery"), shadowOf(main).nextStartedActivity.data)

        // From here an intent with no matching activity fails to start; the market link has none,
        // so the rate action must fall back to the registered web page.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=vis.smart.apps.wtsappgallery"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        main.menuAction(R.id.action_rate)
        assertEquals(web.data, shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun theMainScreenLoadsABanner() {
        launch(MainActivity::class.java)
        // The ads stub's AdView.loadAd logs this line under the Ads tag, so the check proves the
        // screen requested a banner.
        assertTrue(logged("Ads", "banner request"))
    }
}
