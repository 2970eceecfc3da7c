/*
 * Shows received, sent and saved stickers as three StickerFragment tabs and owns the
 * multi-selection that those fragments report through the listener callbacks. Fragments push
 * changes through selectedMedia, selectAllMedia and selectedStatus; the activity keeps
 * mediaListSelected, shows its count in the toolbar title and switches the menu between sort items
 * and delete/download items. A confirmed delete or save runs on a background thread over a
 * snapshot of the selection, then returns to the UI thread to clear it and refresh the tab in
 * view. Switching tabs or pressing back clears the selection, and leaving after a save or delete
 * of at least one file returns RESULT_OK.
 */
package vis.smart.apps.wtsappgallery.ui.stickers

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_image.*

import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.PagerAdapter

class StickerActivity : BaseActivity(), StickerFragment.onSelectionEventListener {
    lateinit var sectionsPagerAdapter: PagerAdapter
    /**
     * Set to true once a worker processes a non-empty selection; onBackPressed reads it to decide
     * whether to return RESULT_OK.
     */
    var downloadStatus = false
    /**
     * True while selection mode is on; onCreateOptionsMenu uses it to choose which menu items are
     * visible.
     */
    var selectStatus = false
    /**
     * Passed to the current fragment on every refreshAdapter call; sort ascending sets it to true
     * and sort descending sets it to false.
     */
    var sortStatus = false
    /**
     * Only ever holds items from the tab in view, because onPageSelected clears it on every tab
     * change.
     */
    var mediaListSelected: ArrayList<Media> = arrayListOf()


    companion object {
        val TAG = "StickerActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setContentInsetStartWithNavigation(0)

        setTabView()

        setAdView(adView)

        setPreferenceCount(TAG)

    }

    private fun setTabView() {
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)
        // The order in which tabs are added fixes their indices (0 Sticker, 1 Sent, 2 Saved), and
        // onCreateOptionsMenu tests index 2.
        sectionsPagerAdapter.addFragment(StickerFragment.newInstance(getStoragePath(Constant.WAP_STICKER_RECEIVE_PATH), "Sticker", getStoragePath(Constant.APP_STICKER_SAVED_PATH)), "Sticker")
        sectionsPagerAdapter.addFragment(StickerFragment.newInstance(getStoragePath(Constant.WAP_STICKER_SENT_PATH), "Sent", getStoragePath(Constant.APP_STICKER_SAVED_PATH)), "Sent")
        sectionsPagerAdapter.addFragment(StickerFragment.newInstance(getStoragePath(Constant.APP_STICKER_SAVED_PATH), "Saved", ""), "Saved")


        view_pager.adapter = sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        view_pager.offscreenPageLimit = 1
        tabs.setupWithViewPager(view_pager, true)
        /**
         * ViewPager Change Event
         * */
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The selection belongs to the tab being left, so it is dropped here; otherwise delete
            // or download would act on files from another tab.
            override fun onPageSelected(position: Int) {
                selectStatus = false
                mediaListSelected.clear()
                setSelectedMediaCount(0)
                invalidateOptionsMenu()
            }
        })

    }


    /**
     * Runs again after every invalidateOptionsMenu call, so the visible items always follow the
     * current selectStatus and tab.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        menu.findItem(R.id.action_delete).isVisible = selectStatus
        menu.findItem(R.id.action_download).isVisible = selectStatus
        menu.findItem(R.id.action_sort_asc).isVisible = !selectStatus
        menu.findItem(R.id.action_sort_desc).isVisible = !selectStatus

        // Index 2 is the Saved tab, whose files are already in the saved folder, so download is
        // hidden there even in selection mode.
        if (view_pager.currentItem == 2)
            menu.findItem(R.id.action_download).isVisible = false

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Routed through onBackPressed, so the first press leaves selection mode instead of
        // closing the screen.
        if (id == android.R.id.home)
            onBackPressed()
        else if (id == R.id.action_delete) {
            val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
            builder.setTitle(R.string.app_name)
            // The count is filled into the message, so a selection of 3 files shows 3.
            builder.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
            builder.setIcon(android.R.drawable.ic_menu_delete)
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                deleteSelectedFiles()
                // Selection mode ends right away, but the list itself is cleared only after the
                // worker finishes.
                selectStatus = false
                invalidateOptionsMenu()
                dialogInterface.cancel()
            })
            builder.setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.cancel()
            })
            val alertDialog: AlertDialog = builder.create()
            // Only the Yes or No buttons can close the dialog; tapping outside it does nothing.
            alertDialog.setCancelable(false)
            alertDialog.show()

        } else if (id == R.id.action_download) {
            val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
            builder.setTitle(R.string.app_name)
            builder.setMessage(String.format(getString(R.string.download_msg), mediaListSelected.size))
            builder.setIcon(android.R.drawable.ic_menu_save)
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                saveSelectedFiles()
                selectStatus = false
                invalidateOptionsMenu()
                dialogInterface.cancel()
            })
            builder.setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.cancel()
            })
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        } else if (id == R.id.action_sort_asc) {
            sortStatus = true
            // Only the fragment in view is refreshed with the new order.
            refreshAdapter()

        } else if (id == R.id.action_sort_desc) {
            sortStatus = false
            refreshAdapter()
        }

        // Whatever branch ran, the return value comes from the superclass.
        return super.onOptionsItemSelected(item)
    }


    private fun saveSelectedFiles() {
        // The spinner stays visible until the worker hides it on the UI thread.
        pbLoading.visibility = View.VISIBLE
        // The worker copies the selection when it is constructed, so the copy is taken before the
        // thread starts.
        Thread(SaveFileWorker()).start()
    }

    private fun deleteSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()
    }

    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }


    /**
     * Back works in two steps: the first press leaves selection mode and clears the count, and the
     * next press closes the activity.
     */
    override fun onBackPressed() {
        if (selectStatus) {
            selectStatus = false
            invalidateOptionsMenu()
            refreshAdapter()
            setSelectedMediaCount(0)
            mediaListSelected.clear()
        } else {
            if (downloadStatus) {
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * Clearing before addAll means repeated select-all calls never duplicate entries; a tab list
     * of 5 sets the title count to 5.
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

    override fun selectedMedia(media: Media) {
        if (media.isSelected) {
            mediaListSelected.add(media)
        } else {
            // ArrayList.remove drops only the first element equal to media.
            mediaListSelected.remove(media)
        }
        // Lets the fragment compare the new count with its own list, for example to update its
        // select-all state.
        checkAllMediaSelected(mediaListSelected.size)
        setSelectedMediaCount(mediaListSelected.size)
    }

    override fun checkAllMediaSelected(count: Int) {
        // The cast throws ClassCastException if the pager's current page is not a StickerFragment.
        val fragment = sectionsPagerAdapter.getCurrentFragment() as StickerFragment
        fragment.setAllMediaSelected(count)
    }

    override fun setSelectedMediaCount(count: Int) {
        // For example, with 2 selected items the title is selected_files formatted with 2; at 0 it
        // goes back to the plain sticker title.
        if (count > 0) {
            toolbar.title = String.format(getString(R.string.selected_files), count)
        } else {
            toolbar.title = getString(R.string.wap_sticker)
        }
    }

    override fun refreshAdapter() {
        val fragment = sectionsPagerAdapter.getCurrentFragment() as StickerFragment
        fragment.callRefreshViewAfterClearSelection(sortStatus)
    }

    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            // With an empty snapshot no files are touched and downloadStatus stays unchanged, but
            // the toast, clear and refresh below still run.
            if (selected.size > 0) {
                downloadStatus = true
                for (i in selected.indices) {
                    // Each selected file's url is copied into the app's saved sticker folder.
                    Utils.copyFile(selected[i].url, getStoragePath(Constant.APP_STICKER_SAVED_PATH))
                }
            }

            // Views can only be touched from the main thread, so clearing the list, refreshing and
            // hiding the spinner are posted back to it.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@StickerActivity, "Files Saved", Toast.LENGTH_SHORT).show()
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
                downloadStatus = true
                for (i in selected.indices) {
                    // Deletes each selected file by its url; the list is then cleared and the tab
                    // refreshed, so deleted items drop off the grid.
                    Utils.deleteFile(selected[i].url)
                }
            }

            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@StickerActivity, "Files Deleted", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }

}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: StickerActivity): Boolean = activity.sortStatus
