/*
 * Hosts three tabbed pages of video media and keeps one shared selection for whichever page is
 * showing, which drives the toolbar title, the options menu and the file jobs. Each VideoFragment
 * reports taps through the listener callbacks, which fill mediaListSelected, retitle the toolbar
 * and toggle selection mode; invalidateOptionsMenu then rebuilds the menu from selectStatus. A
 * confirmed delete or save snapshots the selection into a worker on a new thread, which processes
 * the files, then clears the selection and refreshes the current page on the UI thread. Back first
 * leaves selection mode, then finishes with RESULT_OK if a save or delete ran on a non-empty
 * selection.
 */
package vis.smart.apps.wtsappgallery.ui.videos

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_image.*

import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.PagerAdapter

class VideoActivity : BaseActivity(), VideoFragment.onSelectionEventListener {
    /**
     * Set by either worker once it processes a non-empty selection; onBackPressed reads it to
     * decide whether to report RESULT_OK to the caller.
     */
    var downloadStatus = false
    /**
     * True while a page is in selection mode; onCreateOptionsMenu shows delete and download
     * instead of the sort items when it is set.
     */
    var selectStatus = false
    /**
     * Passed to the current fragment on every refreshAdapter call; the asc item sets it true, the
     * desc item sets it false, and it starts false.
     */
    var sortStatus = false

    lateinit var sectionsPagerAdapter: PagerAdapter
    /**
     * Media picked on the current page, in tap order; it is emptied on tab change, on back in
     * selection mode, and after each worker finishes.
     */
    var mediaListSelected = ArrayList<Media>()

    companion object {

        val TAG = "VideoActivity"

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.contentInsetStartWithNavigation = 0
        setTabView()
        setAdView(adView)
        setPreferenceCount(TAG)
    }

    private fun setTabView() {
        // The order of these calls fixes the tab indices as 0 Video, 1 Sent and 2 Saved, which
        // onCreateOptionsMenu relies on to hide download.
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)
        sectionsPagerAdapter.addFragment(VideoFragment.newInstance(getStoragePath(Constant.WAP_VIDEO_RECEIVE_PATH), "Video", getStoragePath(Constant.APP_VIDEO_SAVED_PATH)), "Video")
        sectionsPagerAdapter.addFragment(VideoFragment.newInstance(getStoragePath(Constant.WAP_VIDEO_SENT_PATH), "Sent", getStoragePath(Constant.APP_VIDEO_SAVED_PATH)), "Sent")
        sectionsPagerAdapter.addFragment(VideoFragment.newInstance(getStoragePath(Constant.APP_VIDEO_SAVED_PATH), "Saved", ""), "Saved")

        view_pager.adapter = sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        view_pager.setOffscreenPageLimit(1)
        tabs.setupWithViewPager(view_pager, true)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Switching tabs drops the current selection
                selectStatus = false
                // The list holds Media from the tab just left, so keeping it would let a delete or
                // save act on files the new page does not show.
                mediaListSelected.clear()
                setSelectedMediaCount(0)
                invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        // Selection mode swaps the item set: with three files selected, delete and download appear
        // and both sort items hide.
        menu.findItem(R.id.action_delete).isVisible = selectStatus
        menu.findItem(R.id.action_download).isVisible = selectStatus
        menu.findItem(R.id.action_sort_asc).isVisible = !selectStatus
        menu.findItem(R.id.action_sort_desc).isVisible = !selectStatus
        // The "Saved" tab has nothing to download
        if (view_pager.currentItem == 2) {
            menu.findItem(R.id.action_download).isVisible = false

        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this@VideoActivity, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                // The count in the prompt is the selection size at the moment the dialog opens.
                builder.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_delete)
                // The worker snapshots the selection when it is built, so resetting selectStatus
                // right after does not empty the job.
                builder.setPositiveButton("Yes") { di, i ->
                    deleteSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    di.cancel()
                }
                builder.setNegativeButton("No") { di, i -> di.cancel() }
                val alertDialog: AlertDialog = builder.create()
                // Not cancelable, so only Yes or No closes it, and the selection stays as it is
                // until one is chosen.
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
            R.id.action_download -> {
                val builder = AlertDialog.Builder(this@VideoActivity, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                builder.setMessage(String.format(getString(R.string.download_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_save)
                builder.setPositiveButton("Yes") { di, i ->
                    saveSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    di.cancel()
                }
                builder.setNegativeButton("No") { di, i -> di.cancel() }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
            R.id.action_sort_asc -> {
                sortStatus = true
                refreshAdapter()
            }
            R.id.action_sort_desc -> {
                sortStatus = false
                refreshAdapter()
            }
            else -> {
            }
        }
        // Handled items also fall through to the superclass, so the return value is whatever it
        // gives.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Copies each selected file's url into the app's saved-video folder off the main thread, then
     * hands cleanup back to the UI thread, where views and the shared list must be touched.
     */
    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                downloadStatus = true
                for (i in 0 until selected.size) {

                    Utils.copyFile(selected[i].url, getStoragePath(Constant.APP_VIDEO_SAVED_PATH))
                }
            }
            // This runs even when the snapshot was empty, so the progress bar shown by
            // saveSelectedFiles is hidden again in that case too.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@VideoActivity, "Files Saved", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }

    private fun saveSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        // The worker is constructed here, on the main thread, which is the moment it copies the
        // selection.
        Thread(SaveFileWorker()).start()
    }

    /**
     * Same flow as SaveFileWorker, but it deletes each selected file's url instead of copying it.
     */
    inner class DeleteFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                downloadStatus = true
                for (i in 0 until selected.size) {

                    Utils.deleteFile(selected[i].url)
                }
            }
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@VideoActivity, "Files Deleted", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }

    private fun deleteSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()

    }

    /**
     * Called by the fragment on entering or leaving selection mode; rebuilding the menu is what
     * shows or hides the delete and download items.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    override fun onBackPressed() {
        if (selectStatus) {
            selectStatus = false
            invalidateOptionsMenu()
            refreshAdapter()
            setSelectedMediaCount(0)
            mediaListSelected.clear()
        } else {
            // A finish with no save or delete on a non-empty selection leaves the result unset.
            if (downloadStatus) {
                setResult(Activity.RESULT_OK, intent)
            }
            finish()

        }
    }

    /**
     * Select-all replaces the list rather than appending to it, so the page's items never appear
     * twice; deselect-all empties it and the title falls back to the default.
     */
    override fun selectAllMedia(status: Boolean, list: List<Media>) {
        if (status) {
            mediaListSelected.clear()
            mediaListSelected.addAll(list)
        } else {
            mediaListSelected.clear()
        }
        setSelectedMediaCount(mediaListSelected.size)
    }

    /**
     * Relies on the fragment having already flipped isSelected; removing an item that is not in
     * the list leaves the list unchanged. Example: tapping two items and then untapping one leaves
     * size 1, which goes to both the fragment and the title.
     */
    override fun selectedMedia(media: Media) {
        if (media.isSelected) {
            mediaListSelected.add(media)
        } else {
            mediaListSelected.remove(media)
        }
        checkAllMediaSelected(mediaListSelected.size)
        setSelectedMediaCount(mediaListSelected.size)

    }

    override fun checkAllMediaSelected(count: Int) {
        // Casts without a check; every page added in setTabView is a VideoFragment.
        val currentFragment: VideoFragment = sectionsPagerAdapter.getCurrentFragment() as VideoFragment
        currentFragment.setAllMediaSelected(count)

    }

    override fun refreshAdapter() {
        val currentFragment: VideoFragment = sectionsPagerAdapter.getCurrentFragment() as VideoFragment
        // Passes the current sort order so the redraw keeps the chosen ordering.
        currentFragment.callRefreshViewAfterClearSelection(sortStatus)
    }

    override fun setSelectedMediaCount(count: Int) {
        // Zero or less shows the default videos title; a count of 4 formats the selected_files
        // string with 4.
        if (count > 0) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = String.format(getString(R.string.selected_files), count)
        } else {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.wap_videos)
        }

    }
}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: VideoActivity): Boolean = activity.sortStatus
