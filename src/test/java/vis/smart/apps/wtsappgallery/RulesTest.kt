/*
 * Robolectric tests of rules the screens rely on: how view models list and select files,
 * per-screen counters, bundle reading and the tab pager's swipe switch. Files go into a temporary
 * folder with chosen ages.
 */
package vis.smart.apps.wtsappgallery

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vis.smart.apps.wtsappgallery.customview.NonSwipeableViewPager
import vis.smart.apps.wtsappgallery.gallery.util.extractFromBundle
import vis.smart.apps.wtsappgallery.repo.PreferenceRepo
import vis.smart.apps.wtsappgallery.ui.audio.AudioActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageViewModel
import vis.smart.apps.wtsappgallery.ui.status.StatusViewModel

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes a file whose content is its own name, creates parent folders, and sets its
     * modification time age milliseconds in the past.
     */
    private fun file(name: String, age: Long = 0) = File(folder.root, name).apply {
        parentFile!!.mkdirs()
        writeText(name)
        setLastModified(System.currentTimeMillis() - age)
    }

    @Test
    fun listsSkipHiddenFilesAndFoldersAndSortByAge() {
        // old.jpg is two minutes old and new.jpg one, so their order shows the sort direction; the
        // hidden file and the one in Sent must not be listed.
        file("old.jpg", 2 * MINUTE)
        file("new.jpg", 1 * MINUTE)
        file(".hidden.jpg")
        file("Sent/sent.jpg")
        val viewModel = ImageViewModel()
        // A false second argument lists newest first; true, as below, lists oldest first.
        viewModel.getFileList(folder.root, false, false, false)
        assertEquals(listOf("new.jpg", "old.jpg"), viewModel.itemList.value!!.map { it.fileName })
        assertEquals(true, viewModel.emptyData.value)
        viewModel.getFileList(folder.root, true, false, false)
        assertEquals(listOf("old.jpg", "new.jpg"), viewModel.itemList.value!!.map { it.fileName })

        // A folder that does not exist gives a count of 0 and emptyData false, where a folder with
        // files gave true.
        viewModel.getFileList(File(folder.root, "missing"), false, false, false)
        assertEquals(0, viewModel.mediaCount.value)
        assertEquals(false, viewModel.emptyData.value)
    }

    @Test
    fun theSelectAllMapIsPublishedOnlyFromTheSelectButton() {
        file("a.jpg")
        val viewModel = ImageViewModel()
        // A true third argument marks every item selected without publishing the select-all map. A
        // true fourth argument publishes a map whose only key is false and leaves the item
        // unselected.
        viewModel.getFileList(folder.root, false, true, false)
        assertTrue(viewModel.itemList.value!!.all { it.isSelected })
        assertNull(viewModel.selectAllMedia.value)
        viewModel.getFileList(folder.root, false, false, true)
        assertEquals(setOf(false), viewModel.selectAllMedia.value!!.keys)
        assertFalse(viewModel.itemList.value!!.single().isSelected)
    }

    @Test
    fun selectionChecksOnAnEmptyListSayNothingIsSelected() {
        val viewModel = ImageViewModel()
        // The folder is still empty at this point.
        viewModel.getFileList(folder.root, false, true, false)
        assertFalse(viewModel.checkAnyOfOneIsSelected())
        assertNull(viewModel.selectedStatus.value)
        viewModel.checkAllIsSelected()
        assertEquals(false, viewModel.allSelectionStatus.value)

        file("a.jpg")
        file("b.jpg")
        viewModel.getFileList(folder.root, false, false, false)
        // One of two items is selected: some are selected, but not all.
        viewModel.mediaList[0].isSelected = true
        assertTrue(viewModel.checkAnyOfOneIsSelected())
        viewModel.checkAllIsSelected()
        assertEquals(false, viewModel.allSelectionStatus.value)
    }

    @Test
    fun statusTabsFilterImagesVideosAndSaved() {
        file("a.jpg")
        file("b.mp4")
        file("c.opus")
        val viewModel = StatusViewModel()
        // The third argument names the tab, and each call lists the folder again.
        val listed = { from: String ->
            viewModel.getFileList(folder.root, true, from, false, false)
            viewModel.itemList.value!!.map { it.fileName }.toSet()
        }
        assertEquals(setOf("a.jpg"), listed("Images"))
        assertEquals(setOf("b.mp4"), listed("Videos"))
        // Saved takes images and videos, an unknown tab takes nothing, and the opus file appears
        // in no tab.
        assertEquals(setOf("a.jpg", "b.mp4"), listed("Saved"))
        assertEquals(emptySet<String>(), listed("Other"))
    }

    @Test
    fun countsAreKeptPerScreenAndClearedTogether() {
        val repo = PreferenceRepo.getInstance(RuntimeEnvironment.getApplication())
        // Cleared first, so earlier writes cannot show through.
        repo.clearAll()
        repo.saveCount(ImageActivity.TAG, 3)
        repo.saveCount(AudioActivity.TAG, 1)
        repo.saveCount("SomeOtherScreen", 5)
        assertEquals(3, repo.getCount(ImageActivity.TAG))
        assertEquals(1, repo.getCount(AudioActivity.TAG))
        // A tag that is not one of the screens' tags reads 0 even right after a save.
        assertEquals(0, repo.getCount("SomeOtherScreen"))
        repo.clearAll()
        assertEquals(0, repo.getCount(ImageActivity.TAG))
    }

    @Test
    fun bundleValuesFallBackToTheDefaultAndRejectAnotherType() {
        val bundle = Bundle().apply { putString("path", "/a") }
        assertEquals("/a", bundle.extractFromBundle<String>("path"))
        assertEquals("none", bundle.extractFromBundle("missing", "none"))
        // A null bundle also gives the default.
        assertEquals(7, (null as Bundle?).extractFromBundle("index", 7))
        try {
            bundle.extractFromBundle<Int>("path")
            // Reached only if no exception came; AssertionError is not caught below, so the test
            // fails.
            throw AssertionError("a String read as Int")
        } catch (expected: ClassCastException) {
        }
    }

    @Test
    fun theTabPagerTakesSwipesOnlyWhenSwipingIsOn() {
        // Storage is granted before the screen starts, as on a device where the user has allowed
        // it.
        grantStorage()
        val pager = launch(ImageActivity::class.java).findViewById<NonSwipeableViewPager>(R.id.view_pager)
        val time = SystemClock.uptimeMillis()
        // A new down event at (10, 10) for each call.
        val down = { MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0) }
        assertTrue(pager.onTouchEvent(down()))
        pager.setSwipePagingEnabled(false)
        // With swiping off, the pager consumes and intercepts nothing.
        assertFalse(pager.onTouchEvent(down()))
        assertFalse(pager.onInterceptTouchEvent(down()))
    }
}
