/*
 * Shows documents in three swipeable tabs (received, sent and saved), each a DocumentFragment
 * built from storage paths, and lets the user copy selected files into the saved folder or delete
 * them. Fragments report selection through the listener callbacks, which fill mediaListSelected,
 * retitle the toolbar and toggle selectStatus. invalidateOptionsMenu then rebuilds the menu, so
 * delete and download show only in selection mode and the sort items only outside it. Copying and
 * deleting run on a background thread over a snapshot of the selection, then post back to the UI
 * thread to clear the selection, refresh the shown fragment and hide the progress bar.
 */
package vis.smart.apps.wtsappgallery.ui.documents

import android.app.Activity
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

/**
 * Whichever tab is shown, the selection state lives here in one list, which onPageSelected empties
 * on each tab change.
 */
class DocumentActivity : BaseActivity(),
    DocumentFragment.onSelectionEventListener {

    companion object {
        val TAG = "DocumentActivity"
    }

    lateinit var sectionsPagerAdapter: PagerAdapter
    /**
     * Set by either worker once it starts on a non-empty selection and never reset; onBackPressed
     * then returns RESULT_OK with the launching intent.
     */
    var downloadStatus = false
    /**
     * True while a fragment is in selection mode; onCreateOptionsMenu reads it to choose which
     * items are visible.
     */
    var selectStatus = false
    /**
     * Starts false; the ascending item sets it true, the descending item sets it false, and each
     * refresh passes it to the current fragment.
     */
    var sortStatus = false
    /**
     * Changed only on the main thread, by the fragment callbacks, page changes, back press and the
     * workers' UI-thread blocks.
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
        // Must come after setContentView, because setTabView reads view_pager and tabs from the
        // inflated layout.
        setTabView()
        setAdView(findViewById<AdView>(R.id.adView))
        setPreferenceCount(TAG)

    }


    private fun setTabView() {
        sectionsPagerAdapter =
            PagerAdapter(
                this,
                supportFragmentManager
            )
        // The received and sent tabs get the saved-documents folder as their third argument, while
        // the Saved tab, which lists that folder itself, gets an empty string.
        sectionsPagerAdapter.addFragment(
            DocumentFragment.newInstance(
                getStoragePath(Constant.WAP_DOCUMENT_RECEIVE_PATH), "Documents",
                getStoragePath(Constant.APP_DOCUMENT_SAVED_PATH)
            ), "Documents"
        )

        sectionsPagerAdapter.addFragment(
            DocumentFragment.newInstance(
                getStoragePath(Constant.WAP_DOCUMENT_SENT_PATH), "Sent",
                getStoragePath(Constant.APP_DOCUMENT_SAVED_PATH)
            ), "Sent"
        )

        sectionsPagerAdapter.addFragment(
            DocumentFragment.newInstance(
                getStoragePath(Constant.APP_DOCUMENT_SAVED_PATH), "Saved", ""
            ), "Saved"
        )
        // Page indices follow the order added: 0 Documents, 1 Sent, 2 Saved; onCreateOptionsMenu
        // relies on index 2 being Saved.
        view_pager.adapter = sectionsPagerAdapter
        view_pager.setSwipePagingEnabled(true)
        // Keeps one page on either side of the shown tab alive instead of recreating it.
        view_pager.offscreenPageLimit = 1
        tabs.setupWithViewPager(view_pager, true)

        view_pager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Selection does not carry across tabs: switching pages drops it, resets the title and
            // rebuilds the menu without delete and download.
            override fun onPageSelected(position: Int) {
                selectStatus = false
                mediaListSelected.clear()
                setSelectedMediaCount(0)
                invalidateOptionsMenu()
            }

        })
    }


    /**
     * Runs again on every invalidateOptionsMenu call, so visibility always reflects the current
     * selectStatus and page.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val mDeleteMenuItem = menu.findItem(R.id.action_delete)
        mDeleteMenuItem.isVisible = selectStatus
        val mSaveMenuItem = menu.findItem(R.id.action_download)
        mSaveMenuItem.isVisible = selectStatus

        val mSortAcMenuItem = menu.findItem(R.id.action_sort_asc)
        mSortAcMenuItem.isVisible = !selectStatus
        val mSortDcMenuItem = menu.findItem(R.id.action_sort_desc)
        mSortDcMenuItem.isVisible = !selectStatus

        // The "Saved" tab has nothing to download
        if (view_pager.currentItem == 2) {
            mSaveMenuItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> onBackPressed()

            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                builder.setTitle(R.string.app_name)
                builder.setMessage(String.format(getString(R.string.delete_msg), mediaListSelected.size))
                builder.setIcon(android.R.drawable.ic_menu_delete)
                // The worker copies mediaListSelected when it is constructed inside
                // deleteSelectedFiles, before selection mode is left here.
                builder.setPositiveButton("Yes") { dialog, _ ->
                    deleteSelectedFiles()
                    selectStatus = false
                    invalidateOptionsMenu()
                    dialog.cancel()
                }

                builder.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
                val dialog = builder.create()
                // Not cancelable, so the dialog closes only through Yes or No.
                dialog.setCancelable(false)
                dialog.show()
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
                val dialog = builder.create()
                dialog.setCancelable(false)
                dialog.show()

            }
            // Only the flag changes and only the current fragment is re-queried; the other tabs
            // are not told here.
            R.id.action_sort_asc -> {
                sortStatus = true
                refreshAdapter()
            }

            R.id.action_sort_desc -> {
                sortStatus = false
                refreshAdapter()
            }

        }
        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun saveSelectedFiles() {
        // Stays visible until the worker's UI-thread block sets it to GONE.
        pbLoading.visibility = View.VISIBLE
        Thread(SaveFileWorker()).start()

    }

    private fun deleteSelectedFiles() {
        pbLoading.visibility = View.VISIBLE
        Thread(DeleteFileWorker()).start()

    }

    inner class SaveFileWorker : Runnable {
        // Copied on the main thread, the only one that changes mediaListSelected.
        private val selected = ArrayList(mediaListSelected)

        override fun run() {
            // An empty snapshot skips the copy and leaves downloadStatus unchanged, yet the toast,
            // refresh and title reset still run.
            if (selected.size > 0) {
                downloadStatus = true
                for (i in 0 until selected.size) {
                    // Files are copied one at a time in selection order, each into the
                    // saved-documents folder.
                    Utils.copyFile(
                        selected[i].url,
                        getStoragePath(Constant.APP_DOCUMENT_SAVED_PATH)
                    )
                }
            }
            // Views may only be touched on the main thread, so the clean-up is posted there after
            // the loop ends.
            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(
                    this@DocumentActivity,
                    "Files Saved",
                    Toast.LENGTH_SHORT
                ).show()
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
                for (i in 0 until selected.size) {
                    // Each file is deleted by its Media url, in selection order.
                    Utils.deleteFile(selected[i].url)
                }
            }

            runOnUiThread {
                mediaListSelected.clear()
                Toast.makeText(
                    this@DocumentActivity,
                    "Files Deleted",
                    Toast.LENGTH_SHORT
                ).show()
                refreshAdapter()
                setSelectedMediaCount(0)
                pbLoading.visibility = View.GONE
            }

        }
    }

    /**
     * Called when a fragment enters or leaves selection mode; the menu is rebuilt to match.
     */
    override fun selectedStatus(selectStatus: Boolean) {
        this.selectStatus = selectStatus
        invalidateOptionsMenu()
    }

    /**
     * Replaces the list with the fragment's whole list or empties it; selecting all of 5 items,
     * for example, gives a title count of 5.
     */
    override fun selectAllMedia(status: Boolean, list: MutableList<Media>) {
        if (status) {
            mediaListSelected.clear()
            mediaListSelected.addAll(list)
        } else {
            mediaListSelected.clear()
        }
        setSelectedMediaCount(mediaListSelected.size)
    }

    /**
     * Relies on the fragment having already toggled media.isSelected; remove matches by equals, so
     * a Media not in the list leaves it unchanged.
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

    /**
     * In selection mode the first back press only leaves that mode and refreshes the fragment; a
     * later one finishes the activity.
     */
    override fun onBackPressed() {
        if (selectStatus) {

            selectStatus = false
            invalidateOptionsMenu()
            refreshAdapter()
            setSelectedMediaCount(0)
            mediaListSelected.clear()
        }
        else {
            if (downloadStatus) {
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * The cast holds because every page added in setTabView is a DocumentFragment.
     */
    override fun checkAllMediaSelected(count: Int) {
        (sectionsPagerAdapter.getCurrentFragment() as DocumentFragment).setAllMediaSelected(count)
    }

    override fun refreshAdapter() {
        (sectionsPagerAdapter.getCurrentFragment() as DocumentFragment).callRefreshViewAfterClearSelection(
            sortStatus
        )
    }

    /**
     * A count of 0 or less restores the default title; a count of 2 fills the selected_files
     * template with 2.
     */
    override fun setSelectedMediaCount(count: Int) {
        if (count > 0) {
            toolbar.title = String.format(getString(R.string.selected_files), count)
        } else
            toolbar.title = getString(R.string.wap_doc)
    }

}

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: DocumentActivity): Boolean = activity.sortStatus
