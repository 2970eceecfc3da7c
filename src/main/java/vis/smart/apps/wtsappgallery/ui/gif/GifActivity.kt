/*
 * Hosts three GifFragment tabs in a swipeable pager (received, sent and saved GIFs) and keeps one
 * shared selection list that the fragments fill through the listener callbacks. Selecting media
 * puts the screen into selection mode: the menu swaps the sort actions for delete and download,
 * and the toolbar title shows the count. Confirming delete or download hands a copy of the
 * selection to a worker on a new thread. The worker then clears the selection, refreshes the
 * current tab and hides the progress bar on the UI thread. Changing tab or pressing back drops the
 * selection, and back outside selection mode finishes with RESULT_OK if a worker processed a
 * non-empty selection.
 */
package vis.smart.apps.wtsappgallery.ui.gif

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

class GifActivity : BaseActivity(), GifFragment.onSelectionEventListener {
    lateinit var sectionsPagerAdapter: PagerAdapter

    /**
     * Set true by either worker once it processes a non-empty selection; onBackPressed then
     * returns RESULT_OK with the launching intent.
     */
    var downloadStatus = false
    /**
     * True while the current tab is in multi-select mode; onCreateOptionsMenu reads it to choose
     * which actions to show.
     */
    var selectStatus = false
    /**
     * Starts false; the ascending action sets it true and the descending action sets it false, and
     * every refreshAdapter passes it to the current fragment.
     */
    var sortStatus = false
    /**
     * Holds the selection of the current tab only, because it is cleared whenever the page
     * changes.
     */
    var mediaListSelected: ArrayList<Media> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setContentInsetStartWithNavigation(0)

        // Initializes the lateinit sectionsPagerAdapter, which refreshAdapter and
        // checkAllMediaSelected need before any fragment reports a selection.
        setTabView()

        setAdView(adView)
        setPreferenceCount(TAG)
    }

    private fun setTabView() {
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)

        // The received and sent tabs get the saved folder as a copy target, and the Saved tab gets
        // an empty one. Tab order matters because onCreateOptionsMenu treats index 2 as Saved.
        sectionsPagerAdapter.addFragment(GifFragment.newInstance(getStoragePath(Constant.WAP_GIF_RECEIVE_PATH), "Animation", getStoragePath(Constant.APP_GIF_SAVED_PATH)), "Animation")
        sectionsPagerAdapter.addFragment(GifFragment.newInstance(getStoragePath(Constant.WAP_GIF_SENT_PATH), "Sent", getStoragePath(Constant.APP_GIF_SAVED_PATH)), "Sent")
        sectionsPagerAdapter.addFragment(GifFragment.newInstance(getStoragePath(Constant.APP_GIF_SAVED_PATH), "Saved", ""), "Saved")

        view_pager.adapter = sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        view_pager.offscreenPageLimit = 1

        tabs.setupWithViewPager(view_pager, true)

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Leaving a tab ends selection mode: the flag, the list and the toolbar title are
            // reset and the menu is rebuilt, so no action applies items from the previous tab.
            override fun onPageSelected(position: Int) {
                selectStatus = false

                mediaListSelected.clear()
                setSelectedMediaCount(0)

                invalidateOptionsMenu()
            }
        })
    }

    /**
     * Runs again after every invalidateOptionsMenu, so item visibility always follows selectStatus
     * and the current tab.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        val del = menu.findItem(R.id.action_delete)
        del.isVisible = selectStatus

        val sav = menu.findItem(R.id.action_download)
        sav.isVisible = selectStatus

        val asc = menu.findItem(R.id.action_sort_asc)
        asc.isVisible = !selectStatus

        val desc = menu.findItem(R.id.action_sort_desc)
        desc.isVisible = !selectStatus

        // Index 2 is the Saved tab, so download stays hidden there even in selection mode.
        if (view_pager.currentItem == 2)
            sav.isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> onBackPressed()
            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                // The selection size fills the message; for example, three selected items give the
                // delete_msg format with 3.
                builder.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_delete)
                builder.setPositiveButton("Yes") { dialog, _ ->
                    deleteSelectedFiles()
                    // Selection mode ends at once while the worker is still running; the worker
                    // clears the list and the title when it finishes.
                    selectStatus = false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }
                builder.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
                val alert = builder.create()
                // The dialog is not cancelable, so only Yes or No closes it.
                alert.setCancelable(false)
                alert.show()
            }
            R.id.action_download -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                builder.setMessage(String.format(getString(R.string.download_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_save)
                builder.setPositiveButton("Yes") { dialog, _ ->
                    saveSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }
                builder.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            }
            R.id.action_sort_asc -> {
                sortStatus = true
                refreshAdapter()
            }
            R.id.action_sort_desc -> {
                sortStatus = false
                refreshAdapter()
            }
        }
        // Every branch falls through to the superclass, including the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun saveSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        // The progress bar stays visible until the worker's UI-thread block hides it.
        Thread(SaveFileWorker()).start()
    }

    private fun deleteSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()
    }

    /**
     * Fragment callback for entering or leaving selection mode. Only the menu is rebuilt; the list
     * is left as it is.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    override fun onBackPressed() {
        when {
            // In selection mode, back only leaves that mode: the menu is rebuilt, the current tab
            // is refreshed with the current sort order, and the selection is emptied.
            selectStatus -> {
                selectStatus = false
                invalidateOptionsMenu()
                refreshAdapter()
                setSelectedMediaCount(0)
                mediaListSelected.clear()
            }
            else -> {
                if (downloadStatus)
                    setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Replaces the list instead of appending to it, so selecting all twice never duplicates items;
     * a false status empties it.
     */
    override fun selectAllMedia(status: Boolean, list: List<Media>) {
        if (status) {
            mediaListSelected.clear()
            mediaListSelected.addAll(list)
        } else
            mediaListSelected.clear()

        setSelectedMediaCount(mediaListSelected.size)
    }

    override fun selectedMedia(media: Media) {
        // Adds or removes the item according to its own isSelected flag. Removal uses Media
        // equality and does nothing if the item is absent.
        if (media.isSelected)
            mediaListSelected.add(media)
        else
            mediaListSelected.remove(media)

        // Reports the new count to the visible tab before the title is updated.
        checkAllMediaSelected(mediaListSelected.size)
        setSelectedMediaCount(mediaListSelected.size)
    }

    override fun checkAllMediaSelected(count: Int) {
        // All three pages are GifFragment instances, so the cast holds for whichever page is
        // current.
        val currentFragment = sectionsPagerAdapter.getCurrentFragment() as GifFragment
        currentFragment.setAllMediaSelected(count)
    }

    override fun refreshAdapter() {
        val currentFragment = sectionsPagerAdapter.getCurrentFragment() as GifFragment
        currentFragment.callRefreshViewAfterClearSelection(sortStatus)
    }

    /**
     * For example, 3 gives the selected_files format with 3, and 0 restores the wap_gif title.
     */
    override fun setSelectedMediaCount(count: Int) {
        if (count > 0)
            toolbar.title = String.format(getString(R.string.selected_files), count)
        else
            toolbar.title = getString(R.string.wap_gif)
    }


    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            // An empty selection skips the file work and leaves downloadStatus unchanged, but the
            // UI reset below still runs.
            if (selected.size > 0) {
                // Written from this background thread and read later in onBackPressed.
                downloadStatus = true
                for (i in selected.indices) {
                    // Each file is copied into the saved GIF folder, one after another on this
                    // thread.
                    Utils.copyFile(selected[i].url, getStoragePath(Constant.APP_GIF_SAVED_PATH))
                }
            }

            // mediaListSelected and the views are changed only inside this UI-thread block.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@GifActivity, "Files Saved", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }

    inner class DeleteFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                // Deleting also sets downloadStatus, so back returns RESULT_OK after either
                // action.
                downloadStatus = true
                for (i in selected.indices) {
                    Utils.deleteFile(selected[i].url)
                }
            }

            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@GifActivity, "Files Deleted", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Passed to setPreferenceCount in onCreate.
         */
        val TAG = "GifActivity"
    }
}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: GifActivity): Boolean = activity.sortStatus
