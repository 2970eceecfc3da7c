/*
 * Shows images from three storage folders as swipeable tabs, and lets the user multi-select images
 * on the current tab to copy them into the APP_IMAGE_SAVED_PATH folder or delete them. Each
 * ImageFragment reports selections back through the listener methods, which keep
 * mediaListSelected, the toolbar title and selectStatus in step. invalidateOptionsMenu then
 * rebuilds the menu from selectStatus and the current tab. Save and delete run on a new thread
 * over a snapshot of the selection and post their cleanup back to the main thread. Switching tabs,
 * or pressing back while selecting, drops the selection.
 */
package vis.smart.apps.wtsappgallery.ui.images

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.activity_image.*
import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.PagerAdapter

class ImageActivity : BaseActivity(), ImageFragment.onSelectionEventListener {
    /**
     * True while the current tab is in multi-select mode. onCreateOptionsMenu shows delete and
     * download only when it is set, and sort only when it is not.
     */
    var selectStatus = false
    /**
     * Set by either worker once it processes a non-empty selection, delete included. A later back
     * press then finishes with RESULT_OK and the launching intent.
     */
    var downloadStatus = false
    /**
     * Handed to the current fragment on each refresh. Ascending sort sets it true and descending
     * sets it false; it starts false.
     */
    var sortStatus = false
    /**
     * Mirrors the selected items of the current tab. Only main-thread code changes it, and it is
     * cleared on tab change, on back in selection mode and after each worker finishes.
     */
    var mediaListSelected = arrayListOf<Media>()
    /**
     * Assigned in setTabView during onCreate. checkAllMediaSelected and refreshAdapter cast its
     * current fragment, so they must not run before that.
     */
    lateinit var sectionsPagerAdapter: PagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setContentInsetStartWithNavigation(0)

        // Must follow setContentView, since setTabView uses the synthetic view_pager and tabs
        // views from that layout.
        setTabView()
        setAdView(findViewById<AdView>(R.id.adView))

        setPreferenceCount(TAG)
    }


    /**
     * Builds three tabs in a fixed order: received, sent, saved. The order matters because
     * onCreateOptionsMenu treats position 2 as the saved tab. The first two tabs get the
     * saved-folder path as their third argument; the saved tab gets an empty string.
     */
    private fun setTabView() {
        sectionsPagerAdapter = PagerAdapter(this, supportFragmentManager)
        sectionsPagerAdapter.addFragment(
            ImageFragment.newInstance(getStoragePath(Constant.WAP_IMAGE_RECEIVE_PATH), "Images",getStoragePath(Constant.APP_IMAGE_SAVED_PATH)),
            "Images"
        )
        sectionsPagerAdapter.addFragment(
            ImageFragment.newInstance(getStoragePath(Constant.WAP_IMAGE_SENT_PATH), "Sent",getStoragePath(Constant.APP_IMAGE_SAVED_PATH)),
            "Sent"
        )
        sectionsPagerAdapter.addFragment(
            ImageFragment.newInstance(getStoragePath(Constant.APP_IMAGE_SAVED_PATH), "Saved",""),
            "Saved"
        )

        view_pager.adapter =sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        // Keeps one page on each side of the visible one alive, so with three tabs the neighbours
        // of the current tab stay built.
        view_pager.offscreenPageLimit=1
        // Passing true makes the tab strip refill its tabs from the adapter's page titles whenever
        // the adapter changes.
        tabs.setupWithViewPager(view_pager,true)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            // A selection belongs to one tab. Moving to another tab therefore ends selection mode,
            // empties the list, resets the title and rebuilds the menu so the sort items show
            // again.
            override fun onPageSelected(position: Int) {
                selectStatus=false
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

        // This runs again on every invalidateOptionsMenu call, which is how these lines keep the
        // action items in step with selectStatus.
        menu.findItem(R.id.action_delete).isVisible=selectStatus
        menu.findItem(R.id.action_download).isVisible=selectStatus
        menu.findItem(R.id.action_sort_asc).isVisible=!selectStatus
        menu.findItem(R.id.action_sort_desc).isVisible=!selectStatus

        // No download option on the "Saved" tab
        if (view_pager.currentItem==2){
            menu.findItem(R.id.action_download).isVisible=false
        }
        return true
    }

    /**
     * Every branch falls through to the superclass call, so the returned value is whatever the
     * base class gives for the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle( R.string.app_name)
                // The message template gets the selection size; for example, 3 selected items fill
                // its number slot with 3.
                val msg = String.format(getString(R.string.delete_msg),mediaListSelected.size)
                builder.setMessage(msg)
                builder.setIcon(android.R.drawable.ic_menu_delete)

                // Set up the buttons
                builder.setPositiveButton("Yes") { dialog, which ->
                    deleteSelectedFiles()
                    // Selection mode ends here at once, while the worker may still be running. The
                    // list itself is cleared later by the worker on the main thread.
                    selectStatus=false
                    invalidateOptionsMenu()
                    dialog.cancel()

                }
                builder.setNegativeButton("No") { dialog, which ->
                    dialog.cancel()
                }
                val alert = builder.create()
                // With cancel disabled, neither the back key nor an outside touch closes the
                // dialog, so it only closes through Yes or No.
                alert.setCancelable(false)
                alert.show()

            }
            R.id.action_download -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                val msg = String.format(getString(R.string.download_msg),mediaListSelected.size)
                builder.setMessage(msg)
                builder.setIcon(android.R.drawable.ic_menu_save)

                // Set up the buttons
                builder.setPositiveButton("Yes") { dialog, which ->
                    saveSelectedFiles()
                    selectStatus=false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }
                builder.setNegativeButton("No") { dialog, which ->
                    dialog.cancel()
                }

                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()

            }
            // Only the current fragment is told to re-sort here.
            R.id.action_sort_asc -> {
                sortStatus=true
                refreshAdapter()
            }
            R.id.action_sort_desc -> {
                sortStatus=false
                refreshAdapter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the progress bar first; the worker hides it again from the main thread once copying
     * ends. The worker is constructed here, on the main thread, and that is when it takes its
     * snapshot of the selection.
     */
    private fun saveSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(SaveFileWorker()).start()
    }

    private fun deleteSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()
    }

    /**
     * Called when a fragment enters or leaves selection mode. Only the flag and the menu change;
     * the list is left as it is.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    /**
     * Back works in two stages. While selecting, it only clears the selection and keeps the
     * activity open. Otherwise it finishes, first setting RESULT_OK if any worker ran over a
     * non-empty selection.
     */
    override fun onBackPressed() {
        if (selectStatus) {
            selectStatus = false
            invalidateOptionsMenu()
            refreshAdapter()
            setSelectedMediaCount(0)
            mediaListSelected.clear()
            return
        }
        if (downloadStatus){
            setResult(RESULT_OK,intent)
        }
        finish()
    }

    /**
     * Replaces the list rather than merging into it, so after select-all the list equals the given
     * list, and after deselect-all it is empty. The title follows; for example, 12 items give the
     * selected-files title with 12.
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
     * Relies on the fragment having already flipped media.isSelected. remove drops the first item
     * equal to media and does nothing if none matches. The new size then goes to the current
     * fragment's setAllMediaSelected.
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
        (sectionsPagerAdapter.getCurrentFragment() as ImageFragment).setAllMediaSelected(count)
    }

    override fun refreshAdapter() {
        (sectionsPagerAdapter.getCurrentFragment() as ImageFragment).callRefreshViewAfterClearSelection(sortStatus)
    }

    /**
     * Any positive count shows the formatted selected-files title; for example, 2 fills the
     * template with 2. Zero or a negative count restores the plain images title.
     */
    override fun setSelectedMediaCount(count: Int) {
        if (count>0) {
            toolbar.title = String.format(getString(R.string.selected_files),count)
        }else{
            toolbar.title=getString(R.string.wap_images)
        }

    }


    /**
     * Reads mediaListSelected at construction rather than in run, so later main-thread changes to
     * the list do not affect the copy loop.
     */
    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                // Written from the worker thread and read by onBackPressed on the main thread.
                downloadStatus=true
                for (i in selected.indices) {
                    Utils.copyFile(selected.get(i).url,getStoragePath(Constant.APP_IMAGE_SAVED_PATH))
                }
            }
            // View and list changes are posted to the main thread. This cleanup runs even when the
            // snapshot was empty, so the toast still shows.
            this@ImageActivity.runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@ImageActivity,"Files Saved", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }
    /**
     * Same flow as SaveFileWorker, but it deletes each file by its url, and it also sets
     * downloadStatus.
     */
    inner class DeleteFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            if (selected.size > 0) {
                downloadStatus=true
                for (i in selected.indices) {
                    Utils.deleteFile(selected.get(i).url)
                }
            }
            this@ImageActivity.runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(this@ImageActivity,"Files Deleted", Toast.LENGTH_SHORT).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }
        }
    }
    /**
     * TAG is passed to setPreferenceCount in onCreate.
     */
    companion object {
        val TAG = "ImageActivity"
    }
}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun ImageActivity.getSortStatus(): Boolean = sortStatus
