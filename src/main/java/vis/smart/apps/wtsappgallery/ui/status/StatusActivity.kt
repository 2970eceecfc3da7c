/*
 * Hosts three StatusFragment tabs in a view pager and keeps one list of selected Media, which the
 * fragments update through the StatusFragment.onSelectionEventListener callbacks this activity
 * implements. The selection state sets the toolbar title and which menu actions are visible, and
 * changing tab clears the selection. Delete and save are confirmed in a dialog, then run on a
 * background thread over a copy of the selection. That thread returns to the UI thread to clear
 * the selection, refresh the current fragment and hide the progress bar. sortStatus goes to the
 * current fragment on each refresh, and any save or delete makes Back return RESULT_OK.
 */
package vis.smart.apps.wtsappgallery.ui.status

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.customview.NonSwipeableViewPager
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.PagerAdapter

class StatusActivity : BaseActivity(), StatusFragment.onSelectionEventListener {

    companion object {
        val TAG: String = "StatusActivity"
    }

    lateinit var sectionsPagerAdapter: PagerAdapter
    /**
     * Set to true by either worker whenever its copy of the selection is non-empty, deletes
     * included; onBackPressed then returns RESULT_OK with the launching intent.
     */
    var downloadStatus = false
    /**
     * True while the current tab is in selection mode; onCreateOptionsMenu reads it to choose
     * between the delete/download actions and the sort actions.
     */
    var selectStatus = false
    /**
     * True after "sort ascending" and false after "sort descending"; each refreshAdapter call
     * passes it to the current fragment.
     */
    var sortStatus = false

    /**
     * Holds the selection of the current tab only, because onPageSelected empties it whenever the
     * tab changes.
     */
    var mediaListSelected = ArrayList<Media>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setContentInsetStartWithNavigation(0)

        setTabView()

        setAdView(findViewById<AdView>(R.id.adView))

        setPreferenceCount(TAG)
    }

    private fun setTabView() {
        // Fragments are added in a fixed order, Images, Videos, Saved, so Saved is page index 2,
        // which onCreateOptionsMenu relies on.
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)
        sectionsPagerAdapter.addFragment(
            StatusFragment.newInstance(
                getStoragePath(Constant.WAP_STATUS_PATH),
                "Images",
                getStoragePath(Constant.APP_STATUS_SAVED_PATH)
            ), "Images"
        )
        sectionsPagerAdapter.addFragment(
            StatusFragment.newInstance(
                getStoragePath(Constant.WAP_STATUS_PATH),
                "Videos",
                getStoragePath(Constant.APP_STATUS_SAVED_PATH)
            ), "Videos"
        )
        // The Saved tab lists the folder that saves from the other two tabs copy into.
        sectionsPagerAdapter.addFragment(
            StatusFragment.newInstance(
                getStoragePath(Constant.APP_STATUS_SAVED_PATH),
                "Saved",
                ""
            ), "Saved"
        )
        findViewById<NonSwipeableViewPager>(R.id.view_pager).adapter = sectionsPagerAdapter
        findViewById<NonSwipeableViewPager>(R.id.view_pager).setSwipePagingEnabled(true)
        // Keeps one page on each side of the current one attached, so from the middle tab both
        // other tabs stay alive.
        findViewById<NonSwipeableViewPager>(R.id.view_pager).offscreenPageLimit = 1
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.view_pager), true)
        findViewById<NonSwipeableViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // A selection belongs to the tab it was made in, so leaving a tab ends selection mode,
            // empties the list, restores the title and rebuilds the menu.
            override fun onPageSelected(position: Int) {
                selectStatus = false
                mediaListSelected.clear()
                setSelectedMediaCount(0)
                invalidateOptionsMenu()
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Runs again after every invalidateOptionsMenu call, so item visibility always follows the
     * current selectStatus and page.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        menu.findItem(R.id.action_delete).isVisible = selectStatus
        menu.findItem(R.id.action_download).isVisible = selectStatus
        menu.findItem(R.id.action_sort_asc).isVisible = !selectStatus
        menu.findItem(R.id.action_sort_desc).isVisible = !selectStatus

        // Saved tab: files are already downloaded
        if (findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem == 2)
            menu.findItem(R.id.action_download).isVisible = false

        return true
    }

    /**
     * Every item, handled here or not, still falls through to the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                // The count in the message is the selection size at the moment the dialog is
                // built, for example 3 for three selected files.
                builder.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_delete)
                // Leaves selection mode at once, while the worker clears the list and resets the
                // title after its thread finishes.
                builder.setPositiveButton("Yes") { di, _ ->
                    deleteSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    di.cancel()
                }
                builder.setNegativeButton("No") { di, _ ->
                    di.cancel()
                }
                val alertDialog = builder.create()
                // Back and outside touches cannot dismiss the dialog, so only Yes or No closes it.
                alertDialog.setCancelable(false)
                alertDialog.show()
            }

            R.id.action_download -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                builder.setMessage(String.format(getString(R.string.download_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_save)
                builder.setPositiveButton("Yes") { di, _ ->
                    saveSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    di.cancel()
                }
                builder.setNegativeButton("No") { di, _ ->
                    di.cancel()
                }
                val alertDialog = builder.create()
                alertDialog.setCancelable(false)
                alertDialog.show()
            }

            R.id.action_sort_asc -> {
                // Only the current fragment is refreshed with the new order.
                sortStatus = true
                refreshAdapter()
            }

            R.id.action_sort_desc -> {
                sortStatus = false
                refreshAdapter()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun saveSelectedFiles() {
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        // The worker is built here on the main thread, so its copy of the selection is taken
        // before the thread starts.
        Thread(SaveFileWorker()).start()
    }

    private fun deleteSelectedFiles() {
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()
    }

    /**
     * Called from a fragment when its selection mode starts or ends, so the menu can switch
     * between action sets.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    /**
     * In selection mode, Back only leaves selection mode and refreshes the fragment. Otherwise it
     * closes the screen and returns RESULT_OK if a save or delete happened.
     */
    override fun onBackPressed() {
        when {
            selectStatus -> {
                selectStatus = false
                invalidateOptionsMenu()
                refreshAdapter()
                setSelectedMediaCount(0)
                mediaListSelected.clear()
            }
            else -> {
                if (downloadStatus)
                    setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Select-all replaces the list with the fragment's whole list, and deselect-all empties it;
     * either way the title shows the new size.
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
     * Relies on the fragment having already flipped media.isSelected; removal matches by Media
     * equality.
     */
    override fun selectedMedia(media: Media) {
        if (media.isSelected)
            mediaListSelected.add(media)
        else
            mediaListSelected.remove(media)
        // The current fragment gets the new count through setAllMediaSelected before the title is
        // updated.
        checkAllMediaSelected(mediaListSelected.size)
        setSelectedMediaCount(mediaListSelected.size)
    }

    /**
     * The cast holds because every tab added in setTabView is a StatusFragment.
     */
    override fun checkAllMediaSelected(count: Int) {
        (sectionsPagerAdapter.getCurrentFragment() as StatusFragment).setAllMediaSelected(count)
    }

    override fun refreshAdapter() {
        (sectionsPagerAdapter.getCurrentFragment() as StatusFragment).callRefreshViewAfterClearSelection(
            sortStatus
        )
    }

    /**
     * For example, a count of 2 puts 2 into the selected_files string as the title, and 0 or less
     * restores the wap_status title.
     */
    override fun setSelectedMediaCount(count: Int) {
        when {
            count > 0 -> findViewById<Toolbar>(R.id.toolbar).title = String.format(
                getString(R.string.selected_files), count
            )
            else -> findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.wap_status)
        }
    }

    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            // An empty copy skips the file work, but the UI reset below and the "Files Saved"
            // toast still run.
            if (selected.size > 0) {
                downloadStatus = true
                for (i in 0 until selected.size) {
                    // Copies each selected file into the saved folder one after another on this
                    // background thread.
                    Utils.copyFile(
                        selected[i].url, getStoragePath(Constant.APP_STATUS_SAVED_PATH)
                    )
                }
            }
            // View updates and the list change are posted back to the main thread.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@StatusActivity, "Files Saved", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
            }
        }
    }

    inner class DeleteFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                // Deletes also set downloadStatus, so Back reports RESULT_OK after a deletion too.
                downloadStatus = true
                for (i in 0 until selected.size) {
                    // Deletes each selected file in turn, on this background thread.
                    Utils.deleteFile(selected[i].url)
                }
            }
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@StatusActivity, "Files Deleted", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
            }
        }
    }
}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: StatusActivity): Boolean = activity.sortStatus
