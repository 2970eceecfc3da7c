/*
 * Exercises the seven media screens built on BaseActivity. Each screen shows tabs in a
 * NonSwipeableViewPager, and each tab's fragment lists one storage folder with sorting,
 * multi-select, save, delete and a tap that opens the viewer. Files are created with storageFile,
 * and the optional age argument (a multiple of MINUTE, larger meaning older) makes newest-first
 * order predictable. Screens are launched after grantStorage. The helpers find the current tab's
 * fragment by the tag FragmentPagerAdapter gives each page, then read its RecyclerView and
 * empty-text view. Save and delete are confirmed through an AlertDialog, and the tests poll with
 * waitUntil for the resulting toast before they check any files.
 */
package vis.smart.apps.wtsappgallery.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.MINUTE
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.customview.NonSwipeableViewPager
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment
import vis.smart.apps.wtsappgallery.grantStorage
import vis.smart.apps.wtsappgallery.idle
import vis.smart.apps.wtsappgallery.launch
import vis.smart.apps.wtsappgallery.logged
import vis.smart.apps.wtsappgallery.menuAction
import vis.smart.apps.wtsappgallery.names
import vis.smart.apps.wtsappgallery.repo.PreferenceRepo
import vis.smart.apps.wtsappgallery.row
import vis.smart.apps.wtsappgallery.storageFile
import vis.smart.apps.wtsappgallery.title
import vis.smart.apps.wtsappgallery.ui.audio.AudioActivity
import vis.smart.apps.wtsappgallery.ui.audio.AudioFragment
import vis.smart.apps.wtsappgallery.ui.documents.DocumentActivity
import vis.smart.apps.wtsappgallery.ui.documents.DocumentFragment
import vis.smart.apps.wtsappgallery.ui.gif.GifActivity
import vis.smart.apps.wtsappgallery.ui.gif.GifFragment
import vis.smart.apps.wtsappgallery.ui.images.ImageActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageFragment
import vis.smart.apps.wtsappgallery.ui.status.StatusActivity
import vis.smart.apps.wtsappgallery.ui.status.StatusFragment
import vis.smart.apps.wtsappgallery.ui.stickers.StickerActivity
import vis.smart.apps.wtsappgallery.ui.stickers.StickerFragment
import vis.smart.apps.wtsappgallery.ui.videos.VideoActivity
import vis.smart.apps.wtsappgallery.ui.videos.VideoFragment
import vis.smart.apps.wtsappgallery.visibleMenu
import vis.smart.apps.wtsappgallery.waitUntil

@RunWith(RobolectricTestRunner::class)
class MediaScreenTest {
    /**
     * This is the folder of the image screen's first tab, relative to storage. savedImages is the
     * folder the screen's third tab lists and saves into.
     */
    private val images = "WhatsApp/Media/WhatsApp Images/"
    private val savedImages = "WhatsAppGallery/WhatsAppGallery Images/"

    private fun BaseActivity.pager() = findViewById<NonSwipeableViewPager>(R.id.view_pager)

    /**
     * Idling first commits any pending pager transaction. first() throws if the current position's
     * fragment has not been added.
     */
    private fun BaseActivity.tab(): View {
        idle()
        val pager = pager()
        val fragment = supportFragmentManager.fragments.first {
            it.tag == "android:switcher:${R.id.view_pager}:${pager.currentItem}"
        }
        return fragment.requireView()
    }

    private fun BaseActivity.list() = tab().findViewById<RecyclerView>(R.id.rvImage)

    private fun BaseActivity.showTab(index: Int) {
        pager().currentItem = index
        idle()
    }

    private fun BaseActivity.emptyMessage() = tab().findViewById<TextView>(R.id.tvNoData).text.toString()

    /**
     * The main looper's clock moves on one second so that any delayed change to the button has run
     * before its visibility is read.
     */
    private fun BaseActivity.selectButton(): FloatingActionButton {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return tab().findViewById(R.id.fabSelection)
    }

    /**
     * This clicks the given button of the most recent AlertDialog, then idles so the dialog's
     * action has been started.
     */
    private fun answerLatestDialog(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        idle()
    }

    /**
     * old.jpg is two minutes old and new.jpg one minute old. The dot-named file and the file in
     * the Sent subfolder must not appear in the first tab.
     */
    private fun imageScreenWithTwoImages(): ImageActivity {
        grantStorage()
        storageFile(images + "old.jpg", 2 * MINUTE)
        storageFile(images + "new.jpg", 1 * MINUTE)
        storageFile(images + ".hidden.jpg")
        storageFile(images + "Sent/sent.jpg")
        return launch(ImageActivity::class.java)
    }

    @Test
    fun aScreenListsEachTabsFolderNewestFirstAndAnEmptyTabSaysSo() {
        val screen = imageScreenWithTwoImages()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Images", "Sent", "Saved"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Newest comes first, and neither the hidden file nor the Sent file is listed.
        assertEquals(listOf("new.jpg", "old.jpg"), screen.list().names())
        assertTrue(screen.selectButton().isShown)

        screen.showTab(1)
        assertEquals(listOf("sent.jpg"), screen.list().names())

        screen.showTab(2)
        // The empty Saved tab names the full saved folder in its message, and its select button
        // stays hidden because there is nothing to select.
        assertEquals(0, screen.list().adapter!!.itemCount)
        assertEquals(
            "No saved images yet. Saved files go to \"${screen.getStoragePath("WhatsAppGallery/WhatsAppGallery Images")}\"",
            screen.emptyMessage()
        )
        assertFalse(screen.selectButton().isShown)
    }

    @Test
    fun sortingFromTheMenuRelistsTheTabShown() {
        val screen = imageScreenWithTwoImages()
        // Ascending order puts the oldest file first.
        screen.menuAction(R.id.action_sort_asc)
        assertEquals(listOf("old.jpg", "new.jpg"), screen.list().names())
        // Another tab keeps the chosen order.
        storageFile(images + "Sent/older.jpg", 3 * MINUTE)
        screen.showTab(1)
        assertEquals(listOf("older.jpg", "sent.jpg"), screen.list().names())
        screen.menuAction(R.id.action_sort_desc)
        // Descending order on the Sent tab puts the newer sent.jpg first.
        assertEquals(listOf("sent.jpg", "older.jpg"), screen.list().names())
    }

    @Test
    fun selectingTogglesItemsAndTheSelectButtonSelectsAllThenClears() {
        val screen = imageScreenWithTwoImages()
        // With nothing selected, the menu offers only the two sort actions.
        assertEquals(listOf(R.id.action_sort_asc, R.id.action_sort_desc), screen.visibleMenu())

        // A long press starts selection. The title then shows the count and the menu switches to
        // delete and download.
        screen.list().row(1).performLongClick()
        assertEquals("1 selected", screen.title())
        assertEquals(listOf(R.id.action_delete, R.id.action_download), screen.visibleMenu())
        // While selecting, a plain tap toggles a row, and so does a tap on the row's checkbox.
        screen.list().row(0).performClick()
        assertEquals("2 selected", screen.title())
        screen.list().row(0).performClick()
        assertEquals("1 selected", screen.title())
        screen.list().row(0).findViewById<View>(R.id.cbSelection).performClick()
        assertEquals("2 selected", screen.title())

        // With every row selected, the button clears the selection and restores the title and the
        // sort menu. Pressed again, it selects all rows.
        screen.selectButton().performClick()
        assertEquals("Images", screen.title())
        assertEquals(listOf(R.id.action_sort_asc, R.id.action_sort_desc), screen.visibleMenu())
        screen.selectButton().performClick()
        assertEquals("2 selected", screen.title())

        // The first back press only clears the selection. The second one finishes the activity,
        // and the result is RESULT_CANCELED because no file changed. Compare RESULT_OK after a
        // save or delete below.
        screen.onBackPressed()
        assertEquals("Images", screen.title())
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun changingTabDropsTheSelectionAndTheSavedTabOffersNoDownload() {
        val screen = imageScreenWithTwoImages()
        // This gives the Saved tab a row to select later in the test.
        storageFile(savedImages + "kept.jpg")
        // The first tab's view is rebuilt on the way back; a selection there still counts once.
        screen.showTab(1)
        screen.showTab(2)
        screen.showTab(0)
        screen.list().row(0).performLongClick()
        assertEquals("1 selected", screen.title())

        // Changing tab drops the selection, which brings back the tab title and the sort menu.
        screen.showTab(2)
        assertEquals("Images", screen.title())
        assertEquals(listOf(R.id.action_sort_asc, R.id.action_sort_desc), screen.visibleMenu())
        screen.list().row(0).performLongClick()
        // The Saved tab offers only delete, since its files are already in the app folder.
        assertEquals(listOf(R.id.action_delete), screen.visibleMenu())
    }

    @Test
    fun savingTheSelectionCopiesItIntoTheAppFolder() {
        val screen = imageScreenWithTwoImages()
        screen.list().row(0).performLongClick()
        screen.list().row(1).performClick()
        screen.menuAction(R.id.action_download)
        // Download waits for the confirmation dialog. After saving, the selection is cleared and
        // the title is "Images" again.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Files Saved" }
        assertEquals("Images", screen.title())

        assertTrue(File(screen.getStoragePath(savedImages + "new.jpg")).exists())
        assertTrue(File(screen.getStoragePath(savedImages + "old.jpg")).exists())
        screen.showTab(2)
        // The Saved tab now lists both copies. The order is not checked because the copies' times
        // are not set.
        assertEquals(setOf("new.jpg", "old.jpg"), screen.list().names().toSet())
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aTabChangeDuringTheSaveStillSavesEveryConfirmedFile() {
        val screen = imageScreenWithTwoImages()
        // A large first file keeps the copy running while the tab changes.
        RandomAccessFile(screen.getStoragePath(images + "new.jpg"), "rw").use { it.setLength(64L * 1024 * 1024) }
        screen.list().row(0).performLongClick()
        screen.list().row(1).performClick()
        screen.menuAction(R.id.action_download)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        // The tab changes while the large file is still copying, and old.jpg, the second file,
        // must still be saved.
        screen.showTab(1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Files Saved" }
        assertTrue(File(screen.getStoragePath(savedImages + "old.jpg")).exists())
    }

    @Test
    fun deletingTheSelectionRemovesTheFilesOnlyAfterYes() {
        val screen = imageScreenWithTwoImages()
        screen.list().row(1).performLongClick()
        screen.menuAction(R.id.action_delete)
        // Answering no leaves the file in place.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(File(screen.getStoragePath(images + "old.jpg")).exists())

        screen.menuAction(R.id.action_delete)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Files Deleted" }
        assertFalse(File(screen.getStoragePath(images + "old.jpg")).exists())
        // The list is refreshed after the delete and shows only the remaining file.
        assertEquals(listOf("new.jpg"), screen.list().names())
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun tappingAnItemOpensTheViewerOnIt() {
        val screen = imageScreenWithTwoImages()
        // Row 1 is old.jpg because the list is newest-first, and the viewer opens on that same
        // item.
        screen.list().row(1).performClick()
        idle()
        val viewer = screen.supportFragmentManager.findFragmentByTag("fragment_tag_gallery") as GalleryFragment
        assertEquals("old.jpg", viewer.requireView().findViewById<TextView>(R.id.tvFileName).text)
        assertEquals("old.jpg", viewer.selectedMedia.fileName)
    }

    @Test
    fun theStatusScreenSplitsImagesFromVideosAndSavesIntoItsFolder() {
        // The .opus file appears in neither the image tab nor the video tab. The video saved from
        // the second tab joins d.mp4 in the statuses save folder.
        grantStorage()
        val statuses = "WhatsApp/Media/.Statuses/"
        storageFile(statuses + "a.jpg", 3 * MINUTE)
        storageFile(statuses + "b.mp4", 2 * MINUTE)
        storageFile(statuses + "c.opus", 1 * MINUTE)
        storageFile("WhatsAppGallery/WhatsAppGallery Statuses/d.mp4")
        val screen = launch(StatusActivity::class.java)
        assertEquals(listOf("a.jpg"), screen.list().names())
        screen.showTab(1)
        assertEquals(listOf("b.mp4"), screen.list().names())
        screen.list().row(0).performLongClick()
        screen.menuAction(R.id.action_download)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Files Saved" }
        screen.showTab(2)
        assertEquals(setOf("b.mp4", "d.mp4"), screen.list().names().toSet())
    }

    @Test
    fun theDocumentScreenTypesPdfAndAudioWithPlaceholders() {
        grantStorage()
        val documents = "WhatsApp/Media/WhatsApp Documents/"
        storageFile(documents + "report.pdf", 2 * MINUTE)
        // The document screen lists every file whatever its extension. notes.docx has no age, so
        // it is newest and comes first.
        storageFile(documents + "AUD-memo.bin", 1 * MINUTE)
        storageFile(documents + "notes.docx")
        val screen = launch(DocumentActivity::class.java)
        assertEquals(listOf("notes.docx", "AUD-memo.bin", "report.pdf"), screen.list().names())
        val fragment = screen.supportFragmentManager.fragments.first { it is DocumentFragment } as DocumentFragment
        // The types come out as IMAGE for .docx, AUDIO for the AUD- name with a .bin extension,
        // and PDF for .pdf.
        assertEquals(listOf(MediaType.IMAGE, MediaType.AUDIO, MediaType.PDF), fragment.mAdapter.itemsList.map { it.type })
        val pdfRow = screen.list().row(2)
        assertEquals(View.VISIBLE, pdfRow.findViewById<ImageView>(R.id.ivPlaceHolder).visibility)
        // The PDF row shows the placeholder and hides the preview image.
        assertEquals(View.INVISIBLE, pdfRow.findViewById<ImageView>(R.id.ivPreview).visibility)
    }

    @Test
    fun eachOfTheSevenScreensListsItsFolderAndNamesItsEmptyTab() {
        grantStorage()
        val screens = listOf(
            Triple(StatusActivity::class.java, "WhatsApp/Media/.Statuses/s.jpg", "No status images found"),
            Triple(ImageActivity::class.java, images + "i.jpg", "No images found"),
            Triple(VideoActivity::class.java, "WhatsApp/Media/WhatsApp Video/v.mp4", "No videos found"),
            Triple(StickerActivity::class.java, "WhatsApp/Media/WhatsApp Stickers/s.webp", "No stickers found"),
            Triple(GifActivity::class.java, "WhatsApp/Media/WhatsApp Animated Gifs/g.mp4", "No animations found"),
            Triple(DocumentActivity::class.java, "WhatsApp/Media/WhatsApp Documents/d.pdf", "No documents found"),
            Triple(AudioActivity::class.java, "WhatsApp/Media/WhatsApp Audio/a.mp3", "No audio found")
        )
        // Each screen is first launched with its folder empty, to check the empty-tab message and
        // the hidden select button. It is then launched again with one file. Clearing the log lets
        // the next screen's banner check see only its own request.
        for ((type, file, empty) in screens) {
            val emptyScreen = launch(type)
            assertEquals(type.simpleName, empty, emptyScreen.emptyMessage())
            assertFalse(type.simpleName, emptyScreen.selectButton().isShown)
            storageFile(file)
            val screen = launch(type)
            assertEquals(type.simpleName, listOf(File(file).name), screen.list().names())
            assertTrue(type.simpleName, logged("Ads", "banner request"))
            ShadowLog.clear()
        }
    }

    @Test
    fun eachTabOpensWhenMadeWithoutADownloadPath() {
        grantStorage()
        // Each tab fragment is built with a null download path and added directly to its screen.
        // It must still reach the resumed state.
        val tabs = listOf<Pair<Class<out BaseActivity>, Fragment>>(
            StatusActivity::class.java to StatusFragment.newInstance(images, "Saved", null),
            ImageActivity::class.java to ImageFragment.newInstance(images, "Saved", null),
            VideoActivity::class.java to VideoFragment.newInstance(images, "Saved", null),
            StickerActivity::class.java to StickerFragment.newInstance(images, "Saved", null),
            GifActivity::class.java to GifFragment.newInstance(images, "Saved", null),
            DocumentActivity::class.java to DocumentFragment.newInstance(images, "Saved", null),
            AudioActivity::class.java to AudioFragment.newInstance(images, "Saved", null)
        )
        for ((type, tab) in tabs) {
            launch(type).supportFragmentManager.beginTransaction().add(tab, null).commitNow()
            assertTrue(type.simpleName, tab.isResumed)
        }
    }

    @Test
    fun theSixthOpeningOfAScreenAsksForAFullScreenAdAndClearsTheCounts() {
        // clearAll starts every screen's count at zero. VideoActivity's count is set to 2 to show
        // that the reset covers all screens, not just the one opened.
        grantStorage()
        val repo = PreferenceRepo.getInstance(RuntimeEnvironment.getApplication())
        repo.clearAll()
        repo.saveCount(VideoActivity.TAG, 2)
        // VIEW_COUNT_ADD - 1 openings only raise the count, and no interstitial is requested yet.
        repeat(Constant.VIEW_COUNT_ADD - 1) { launch(ImageActivity::class.java) }
        assertEquals(Constant.VIEW_COUNT_ADD - 1, repo.getCount(ImageActivity.TAG))
        assertFalse(logged("Ads", "interstitial request"))

        // The next opening requests the interstitial ad and resets both screens' counts to zero.
        launch(ImageActivity::class.java)
        assertTrue(logged("Ads", "interstitial request"))
        assertEquals(0, repo.getCount(ImageActivity.TAG))
        assertEquals(0, repo.getCount(VideoActivity.TAG))
    }
}
