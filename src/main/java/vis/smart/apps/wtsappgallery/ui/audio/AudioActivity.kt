/*
 * Shows audio files in three tabs and lets the user multi-select them to copy into the saved-audio
 * folder or delete them. Each tab is an AudioFragment built with a folder path, a label and the
 * saved-audio path, which is empty for the Saved tab. Fragments report selection changes through
 * the listener interface. The activity keeps the shared selection list, the selection-mode flag
 * that decides which menu items show, and the sort order it hands back whenever it asks the
 * current fragment to refresh. Copy and delete run on a background thread over a snapshot of the
 * selection, then return to the UI thread to clear the selection, refresh and hide the progress
 * bar.
 */
package vis.smart.apps.wtsappgallery.ui.audio

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.activity_image.*
import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.PagerAdapter

class AudioActivity : BaseActivity(), AudioFragment.onSelectionEventListener {
    /**
     * Built in setTabView during onCreate. The casts in checkAllMediaSelected and refreshAdapter
     * rely on every page being an AudioFragment.
     */
    lateinit var sectionsPagerAdapter: PagerAdapter
    /**
     * True while in selection mode. It drives menu visibility in onCreateOptionsMenu and what back
     * does.
     */
    var selectStatus: Boolean = false
    /**
     * True after "sort asc" and false after "sort desc". It is passed on every refresh, so the
     * chosen order holds for later refreshes too.
     */
    var sortStatus: Boolean = false
    /**
     * Holds only the current tab's items, because onPageSelected clears it on every tab switch.
     */
    var mediaListSelected = ArrayList<Media>()
    /**
     * Set by either worker once at least one file was handled and never reset, so onBackPressed
     * reports RESULT_OK for the rest of this screen's life.
     */
    var downloadStatus: Boolean = false

    companion object {
        val TAG = "AudioActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setContentInsetStartWithNavigation(0)
        setTabView()
        setAdView(findViewById<AdView>(R.id.adView))
        setPreferenceCount(TAG)

    }

    /**
     * Tab order matters: index 2 must stay the Saved tab, since onCreateOptionsMenu hides download
     * by that index.
     */
    private fun setTabView() {
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)
        sectionsPagerAdapter.addFragment(
            AudioFragment.newInstance(
                getStoragePath(Constant.WAP_AUDIO_RECEIVE_PATH), "Audio",
                getStoragePath(Constant.APP_AUDIO_SAVED_PATH)
            ), "Audio"
        )
        sectionsPagerAdapter.addFragment(
            AudioFragment.newInstance(
                getStoragePath(Constant.WAP_AUDIO_SENT_PATH), "Sent",
                getStoragePath(Constant.APP_AUDIO_SAVED_PATH)
            ), "Sent"
        )
        sectionsPagerAdapter.addFragment(
            AudioFragment.newInstance(
                getStoragePath(Constant.APP_AUDIO_SAVED_PATH),
                "Saved",
                ""
            ), "Saved"
        )
        view_pager.adapter = sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        // Keeps one page on each side of the current one alive.
        view_pager.offscreenPageLimit = 1
        tabs.setupWithViewPager(view_pager, true)
        view_pager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A selection belongs to the tab it was made in, so it is dropped here.
            // invalidateOptionsMenu rebuilds the menu with selectStatus false, which brings the
            // sort items back.
            override fun onPageSelected(position: Int) {
                selectStatus = false
                mediaListSelected.clear()
                setSelectedMediaCount(mediaListSelected.size)
                invalidateOptionsMenu()
            }
        })

    }

    /**
     * Runs again after every invalidateOptionsMenu. Delete and download show only in selection
     * mode, and the sort items only outside it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val itemDelete = menu?.findItem(R.id.action_delete)
        itemDelete?.isVisible = selectStatus
        val itemSave = menu?.findItem(R.id.action_download)
        itemSave?.isVisible = selectStatus

        val itemSortAsc = menu?.findItem(R.id.action_sort_asc)
        itemSortAsc?.isVisible = !selectStatus
        val itemSortDesc = menu?.findItem(R.id.action_sort_desc)
        itemSortDesc?.isVisible = !selectStatus

        // The "Saved" tab already holds saved files, so nothing to download there
        if (view_pager.currentItem == 2) {
            itemSave?.isVisible = false
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_download -> {
                val customDialog = AlertDialog.Builder(this, R.style.MyDialogTheme)
                customDialog.setTitle(R.string.app_name)
                // The message is formatted with the selection size, e.g. 3 selected files fill the
                // placeholder with 3.
                customDialog.setMessage(String.format(getString(R.string.download_msg), mediaListSelected.size))
                customDialog.setIcon(android.R.drawable.ic_menu_save)
                // Selection mode ends at once, while the worker clears the list and refreshes when
                // it finishes.
                customDialog.setPositiveButton("Yes") { dialog, which ->
                    saveSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }
                customDialog.setNegativeButton("No")
                { dialog, which ->
                    dialog.cancel()
                }
                val alertDialog: AlertDialog = customDialog.create()
                // Back presses and outside taps don't dismiss it, so only Yes or No close it.
                alertDialog.setCancelable(false)
                alertDialog.show()

            }
            R.id.action_delete -> {
                val customDialog = AlertDialog.Builder(this, R.style.MyDialogTheme)
                customDialog.setTitle(R.string.app_name)
                customDialog.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
                customDialog.setIcon(android.R.drawable.ic_menu_delete)
                customDialog.setPositiveButton("Yes") { dialog, which ->
                    deleteSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }
                customDialog.setNegativeButton("No")
                { dialog, which ->
                    dialog.cancel()
                }

                val alertDialog: AlertDialog = customDialog.create()
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
            // Only the current fragment is refreshed now. Other tabs get sortStatus the next time
            // refreshAdapter runs for them.
            R.id.action_sort_asc -> {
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

    /**
     * The progress bar shown here is hidden by the worker's UI-thread block.
     */
    private fun saveSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(SaveFileWorker()).start()

    }

    /**
     * Built in saveSelectedFiles, so the snapshot is taken before the thread starts and the loop
     * never reads the live list.
     */
    private inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                // Written on this background thread and read on the main thread in onBackPressed.
                downloadStatus = true
                for (i in selected.indices) {
                    Utils.copyFile(
                        selected[i].url,
                        getStoragePath(Constant.APP_AUDIO_SAVED_PATH)
                    )
                }
            }
            // View and list changes must happen on the main thread. This block also resets the
            // title to its count-free form.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(
                    this@AudioActivity,
                    "Files Saved",
                    Toast.LENGTH_SHORT
                ).show()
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
     * Callback the fragment uses to enter or leave selection mode.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    /**
     * The first back press in selection mode only leaves it and clears the selection. Otherwise
     * the activity finishes.
     */
    override fun onBackPressed() {
        if (selectStatus) {
            selectStatus = false
            invalidateOptionsMenu()
            refreshAdapter()
            setSelectedMediaCount(0)
            mediaListSelected.clear()
        } else {
            // Tell the caller that files were changed so it can reload
            if (downloadStatus)
                setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Select-all replaces the selection with the fragment's whole list rather than appending, so
     * no item appears twice.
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
     * Expects the fragment to have already flipped media.isSelected: true adds the item, false
     * removes it by equality.
     */
    override fun selectedMedia(media: Media) {
        if (media.isSelected)
            mediaListSelected.add(media)
        else
            mediaListSelected.remove(media)

        checkAllMediaSelected(mediaListSelected.size)
        setSelectedMediaCount(mediaListSelected.size)
    }

    /**
     * Passes the new count to the current fragment's setAllMediaSelected.
     */
    override fun checkAllMediaSelected(count: Int) {
        (sectionsPagerAdapter.getCurrentFragment() as AudioFragment).setAllMediaSelected(count)
    }

    override fun refreshAdapter() {
        (sectionsPagerAdapter.getCurrentFragment() as AudioFragment).callRefreshViewAfterClearSelection(
            sortStatus
        )
    }

    /**
     * A count of 2 puts 2 into the selected_files title. A count of 0 or less restores the
     * wap_audio title.
     */
    override fun setSelectedMediaCount(count: Int) {
        if (count > 0) {
            toolbar.setTitle(
                String.format(
                    getString(R.string.selected_files),
                    count
                )
            )
        } else
            toolbar.setTitle(getString(R.string.wap_audio))
    }


    /**
     * Same flow as SaveFileWorker, but it deletes each selected file by its url.
     */
    private inner class DeleteFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                // Deleting also counts as a change, so the caller is told to reload.
                downloadStatus = true
                for (i in selected.indices) {
                    Utils.deleteFile(selected[i].url)
                }
            }
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(
                    this@AudioActivity,
                    "Files Deleted",
                    Toast.LENGTH_SHORT
                ).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }

        }
    }
}

/**
 * Lets code outside the class read the current sort order.
 */
fun AudioActivity.getSortStatus(): Boolean = sortStatus
