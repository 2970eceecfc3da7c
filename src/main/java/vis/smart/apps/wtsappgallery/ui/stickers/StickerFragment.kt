/*
 * Shows the sticker files of one folder in a grid-like list and lets the user select them,
 * reporting selection changes to the hosting activity. The folder path, source label and download
 * path arrive as arguments from newInstance and are read in onCreate, where the fragment-scoped
 * StickerViewModel is also obtained. onCreateView binds the layout, subscribes to the view model's
 * LiveData and asks it for the file list. Those subscriptions fill StickerAdapter, set the
 * floating button's icon and the empty-state text, and forward selection events to the host, which
 * must implement onSelectionEventListener. The floating button toggles between selecting
 * everything and clearing the selection, reloading the list each time.
 */
package vis.smart.apps.wtsappgallery.ui.stickers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.io.File
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.StickerFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class StickerFragment : Fragment() {
    private lateinit var binding: StickerFragmentBinding
    lateinit var mAdapter: StickerAdapter
    private lateinit var viewModel: StickerViewModel
    /**
     * The same ArrayList instance becomes the adapter's itemsList and is handed to GalleryFragment
     * on item click.
     */
    var mediaList = ArrayList<Media>()
    /**
     * Becomes true only at the end of onCreate; setUserVisibleHint checks it before using
     * viewModel.
     */
    var viewModelStatus = false
    lateinit var storagePath: String
    lateinit var filePath: File
    /**
     * Assigned in onAttach from the host activity; the LiveData observers call it.
     */
    lateinit var selectionListener: onSelectionEventListener
    lateinit var from: String
    lateinit var downloadPath: String

    /**
     * The host activity implements these callbacks. Of them, only selectedStatus, selectedMedia
     * and selectAllMedia are called in this fragment.
     */
    interface onSelectionEventListener {
        fun selectedStatus(status: Boolean)
        fun selectedMedia(mediaList: Media)
        fun selectAllMedia(status: Boolean, list: List<Media>)
        fun setSelectedMediaCount(count: Int)
        fun checkAllMediaSelected(count: Int)
        fun refreshAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            storagePath = requireArguments().getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = requireArguments().getString(ARG_FROM)!!
            // A missing download path becomes an empty string, unlike the other two arguments.
            downloadPath = requireArguments().getString(ARG_DOWNLOAD_PATH) ?: ""

        }
        // Scoped to this fragment, so the view model and its LiveData outlive a recreated view.
        viewModel = ViewModelProviders.of(this).get(StickerViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.sticker_fragment, container, false)
        binding.viewModel = viewModel
        // Observers bound to viewLifecycleOwner get values only once the view lifecycle is
        // started, which is after mAdapter exists from the next call.
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // First load: unsorted, and the last two flags false, as in
        // callRefreshViewAfterClearSelection.
        viewModel.getFileList(filePath, false, false, false)
        return binding.root
    }

    private fun setFabIconClick() {
        // Only a true/true state clears the selection; every other state, null included, selects
        // all. Trace: the first tap sees null and sets true/true with the close icon, the second
        // sets false/false with the check icon, and the third takes the last branch back to
        // true/true.
        binding.fabSelection.setOnClickListener(View.OnClickListener { view: View? ->
            if (viewModel.selectedStatus.value == null) {
                viewModel.getFileList(filePath, getSortStatus(activity as StickerActivity), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else if (viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!!) {
                viewModel.getFileList(filePath, getSortStatus(activity as StickerActivity), false, true)
                setFabSelection(false)
                viewModel.selectedStatus.value = false
                viewModel.allSelectionStatus.value = false
            } else if (viewModel.selectedStatus.value!!) {
                viewModel.getFileList(filePath, getSortStatus(activity as StickerActivity), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else {
                viewModel.getFileList(filePath, getSortStatus(activity as StickerActivity), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            selectionListener =
                activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            // Rethrown with a message naming the activity, so a host without the interface fails
            // at attach time.
            throw ClassCastException("$activity must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can arrive before onCreate. This flag keeps the refresh from touching
        // viewModel until it has been assigned. Each time the page becomes visible, the list
        // reloads in the activity's sort order.
        if (isVisibleToUser && viewModelStatus) { /* call refresh data here */
            callRefreshViewAfterClearSelection(getSortStatus(activity as StickerActivity))
        }
    }

    private fun initializeItemRecycler() {
        // Built with an empty list, then itemsList is replaced by the shared mediaList.
        mAdapter = StickerAdapter(ArrayList(), viewModel)
        mAdapter.itemsList = mediaList
        // Opens the gallery at the tapped position with the same list and download path.
        mAdapter.onItemClick = { index: Int ->
            GalleryFragment.create(mediaList, index, downloadPath = downloadPath)
                    .show(activity?.supportFragmentManager, "fragment_tag_gallery")
        }
        binding.rvImage.adapter = mAdapter
        binding.rvImage.setHasFixedSize(true)
    }

    /* Observe events */
    private fun observeEvents() {
        // Empty body; setAllMediaSelected reads mediaCount.value directly.
        viewModel.mediaCount.observe(viewLifecycleOwner, { })
        viewModel.allSelectionStatus.observe(viewLifecycleOwner, { status ->
            status?.let { setFabSelection(it) }
        })
        viewModel.itemList.observe(viewLifecycleOwner, { list ->
            list?.let {
                mAdapter.addItems(it)
            }
        })
        viewModel.selectedStatus.observe(viewLifecycleOwner, { status ->
            status?.let { selectionListener.selectedStatus(it) }
        })
        viewModel.selectedMedia.observe(viewLifecycleOwner, { media ->
            media?.let { selectionListener.selectedMedia(it) }
        })
        viewModel.selectAllMedia.observe(viewLifecycleOwner,
                Observer<Map<Boolean, List<Media>>> { mediaList ->
                    if (mediaList != null) {
                        // Each map entry is passed on, with the key as the selection flag and the
                        // value as the affected media.
                        for ((key, value) in mediaList) {
                            selectionListener.selectAllMedia(key, value)
                        }
                    }
                })
        viewModel.emptyData.observe(viewLifecycleOwner, { status ->
            if (status != null) {
                // false means nothing to show: the message depends on from, and any other value of
                // from leaves the text as it is. In both cases the button is hidden.
                if (status == false) {
                    when (from) {
                        "Sent" -> {
                            requireView().findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.empty_msg), "sent stickers")
                        }
                        "Saved" -> {
                            requireView().findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.saved_empty_msg), "stickers", "\"" + storagePath + "\"")
                        }
                        "Sticker" -> {
                            requireView().findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.empty_msg), "stickers")
                        }
                    }
                    binding.fabSelection.hide()
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).text = ""
                    binding.fabSelection.show()
                }
            }
        })
    }

    private fun setFabSelection(status: Boolean) {
        binding.fabSelection
                .setImageResource(
                        if (status) {
                            R.drawable.ic_close
                        } else {
                            R.drawable.ic_check
                        })
        // The hide and show calls run the button's animations around the icon change.
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * Reloads with both selection flags off. setUserVisibleHint calls it, and it is public so
     * other classes can call it too.
     */
    fun callRefreshViewAfterClearSelection(toBeSorted: Boolean) {
        if (viewModel != null) {
            viewModel.getFileList(filePath, toBeSorted, false, false)
        }
    }

    /**
     * Picks the icon from a selected count. With mediaCount 5, a count of 0 gives the check icon,
     * 5 gives the close icon, and 3 leaves the icon as it is.
     */
    fun setAllMediaSelected(count: Int) {
        if (count == 0) {
            setFabSelection(false)
        } else {
            if (count == viewModel.mediaCount.value) {
                setFabSelection(true)
            }
        }
    }

    companion object {
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"
        /**
         * onCreate reads storagePath and from back with !!, so both must be non-null; a null
         * downloadPath means no save destination.
         */
        fun newInstance(storagePath: String, from: String, downloadPath: String?): StickerFragment {
            val fragment = StickerFragment()
            val args = Bundle()
            args.putString(ARG_FILE_PATH, storagePath)
            args.putString(ARG_FROM, from)
            args.putString(ARG_DOWNLOAD_PATH, downloadPath)
            fragment.arguments = args
            return fragment
        }

        /**
         * Public tag string for this fragment.
         */
        val TAG: String = "StickerFragment"
    }
}
