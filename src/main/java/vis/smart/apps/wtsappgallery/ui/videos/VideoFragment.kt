/*
 * Shows the videos in one storage folder as a grid and passes the user's selection actions on to
 * the host activity. newInstance puts the folder path, a source label and a download path into the
 * arguments, and onCreate reads them and gets the view model. onCreateView binds the layout,
 * subscribes to the view model's LiveData, builds the adapter, wires the selection button and
 * loads the list. After that, view model updates drive the adapter, the button icon, the
 * empty-folder message and the listener calls to the activity.
 */
package vis.smart.apps.wtsappgallery.ui.videos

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
import vis.smart.apps.wtsappgallery.databinding.VideoFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class VideoFragment : Fragment() {

    /**
     * Becomes true only once onCreate has set viewModel, so setUserVisibleHint, which a pager may
     * call before onCreate, does not touch the uninitialised lateinit.
     */
    var viewModelStatus = false
    /**
     * This same list instance is set as the adapter's itemsList and handed to GalleryFragment on
     * every item click.
     */
    var mediaList: ArrayList<Media> = ArrayList()

    lateinit var filePath: File
    lateinit var storagePath: String
    lateinit var from: String
    lateinit var downloadPath: String

    private lateinit var viewModel: VideoViewModel
    private lateinit var binding: VideoFragmentBinding
    lateinit var mAdapter: VideoAdapter
    lateinit var selectionListener: onSelectionEventListener

    /**
     * The host activity must implement this, which onAttach enforces; the observers forward
     * selectedStatus, selectedMedia and selectAllMedia events to it.
     */
    interface onSelectionEventListener {
        fun selectedStatus(status: Boolean)
        fun selectedMedia(model: Media)
        fun selectAllMedia(status: Boolean, list: List<Media>)
        fun checkAllMediaSelected(count: Int)
        fun setSelectedMediaCount(count: Int)
        fun refreshAdapter()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through newInstance. Without arguments, filePath stays
        // uninitialised and the load in onCreateView throws.
        if (arguments != null) {
            storagePath = arguments?.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = arguments?.getString(ARG_FROM)!!
            // A missing download path becomes an empty string, so the gallery always gets a
            // non-null value.
            downloadPath = arguments?.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        viewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must exist before observeEvents. observeEvents runs before mAdapter is set,
        // but LiveData only delivers once the view is started, so the itemList observer never sees
        // an unset adapter.
        binding = DataBindingUtil.inflate(inflater, R.layout.video_fragment, container, false)
        binding.viewModel = viewModel
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // The first load lists newest first and has no selection.
        viewModel.getFileList(filePath, false, false,false)
        return binding.root
    }

    // Toggles between selecting all media and clearing the selection
    private fun setFabIconClick() {
        // Trace of taps: with no state yet, a tap selects all (third argument true) and shows the
        // close icon. Once both flags are true, the next tap reloads with false and shows the
        // check icon. Any other state selects all again.
        binding.fabSelection.setOnClickListener {
            if (viewModel.selectedStatus.value == null) {
                // The sort order comes from the host VideoActivity, so this cast throws if the
                // fragment sits in any other activity.
                viewModel.getFileList(filePath, getSortStatus(activity as VideoActivity), true,true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
                return@setOnClickListener
            }

            when {
                viewModel.selectedStatus.value!! -> {
                    when {
                        viewModel.allSelectionStatus.value!! -> {
                            viewModel.getFileList(filePath,getSortStatus(activity as VideoActivity), false,true)
                            setFabSelection(false)
                            viewModel.selectedStatus.value = false
                            viewModel.allSelectionStatus.value = false
                        }
                        viewModel.selectedStatus.value!! -> {
                            viewModel.getFileList(filePath, getSortStatus(activity as VideoActivity), true,true)
                            setFabSelection(true)
                            viewModel.selectedStatus.value = true
                            viewModel.allSelectionStatus.value = true
                        }
                        else -> {
                            viewModel.getFileList(filePath, getSortStatus(activity as VideoActivity), true,true)
                            setFabSelection(true)
                            viewModel.selectedStatus.value = true
                            viewModel.allSelectionStatus.value = true
                        }
                    }
                }
                else -> {
                    viewModel.getFileList(filePath, getSortStatus(activity as VideoActivity), true,true)
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // The cast is wrapped so that a host without the interface fails at attach time with a
            // message naming the contract, rather than later inside an observer.
            selectionListener = activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page becomes visible, the list reloads in the activity's sort order and any
        // selection is cleared.
        if (isVisibleToUser && viewModelStatus) callRefreshViewAfterClearSelection(getSortStatus(activity as VideoActivity))
    }


    private fun initializeItemRecycler() {
        // The adapter starts with an empty list and then switches to mediaList. The clicked item's
        // value is passed to GalleryFragment.create together with the shared list.
        mAdapter = VideoAdapter(ArrayList(), viewModel).apply {
            itemsList = mediaList
            onItemClick = {
                val galleryFragment = GalleryFragment.create(mediaList, it, downloadPath = downloadPath)
                galleryFragment.show(activity?.supportFragmentManager, "fragment_tag_gallery")
            }
        }
        binding.rvImage.run {
            adapter = mAdapter
            // Tells the RecyclerView that content changes do not alter its own size, so updates do
            // not trigger a relayout of the parent.
            setHasFixedSize(true)
        }
    }


    /**
     * Observers are tied to viewLifecycleOwner, so they are removed with the view and are not
     * duplicated when onCreateView runs again.
     */
    private fun observeEvents() {
        // The media count is observed but not acted on here
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer<Int> { })
        viewModel.allSelectionStatus.observe(viewLifecycleOwner, Observer { if (it != null) setFabSelection(it) })
        viewModel.itemList.observe(viewLifecycleOwner, Observer { if (it != null) mAdapter.addItems(it) })
        viewModel.selectedStatus.observe(viewLifecycleOwner, Observer { if (it != null) selectionListener.selectedStatus(it) })
        viewModel.selectedMedia.observe(viewLifecycleOwner, Observer { if (it != null) selectionListener.selectedMedia(it) })
        // Each map entry becomes one listener call, passing a selection flag with its media list.
        viewModel.selectAllMedia.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                for (entry in it.entries) {
                    selectionListener.selectAllMedia(entry.key, entry.value)
                }
            }
        })
        // A false value means there is nothing to show: the message is chosen by the source label
        // and the button hides. For "Saved" with a path such as /x/y, the message is formatted
        // with "videos" and the quoted "/x/y". Any other label leaves the text unchanged but still
        // hides the button.
        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (!it) {
                    when (from) {
                        "Video" -> view!!.findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.empty_msg), "videos")
                        "Sent" -> view!!.findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.empty_msg), "sent videos")
                        "Saved" -> view!!.findViewById<TextView>(R.id.tvNoData).text = String.format(getString(R.string.saved_empty_msg), "videos", "\"" + storagePath + "\"")
                    }
                    binding.fabSelection.hide()
                } else {
                    view!!.findViewById<TextView>(R.id.tvNoData).text = ""
                    binding.fabSelection.show()
                }
            }
        })
    }


    private fun setFabSelection(selected: Boolean) {
        val drawable = if (selected) R.drawable.ic_close else R.drawable.ic_check
        binding.fabSelection.setImageResource(drawable)
        // Hiding and then showing again animates the icon swap. It also makes the button visible
        // even if the empty-data observer had hidden it.
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * Reloads in the given sort order with both flags false, which clears any selection. Calling
     * this before onCreate throws on the uninitialised lateinit.
     */
    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        if (viewModel != null) viewModel.getFileList(filePath,sortStatus, false,false)
    }

    /**
     * This changes only the icon, not the view model flags. With mediaCount 5, a count of 0 shows
     * the check icon, 5 shows the close icon, and 3 leaves the icon as it was.
     */
    fun setAllMediaSelected(count: Int) {
        if (count == 0) setFabSelection(false)
        else if (viewModel.mediaCount.value != null && (count == viewModel.mediaCount.value!!)) {
            setFabSelection(true)
        }
    }

    companion object {
        /**
         * Read-only view of the private tag, which always holds "VideoFragment".
         */
        val TAG: String
            get() = tag
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"
        private var tag = "VideoFragment"
        fun newInstance(storagePath: String, from: String, downloadPath: String?): VideoFragment {
            val fragment = VideoFragment()
            val args = Bundle()
            args.putString(ARG_FILE_PATH, storagePath)
            args.putString(ARG_FROM, from)
            // A null downloadPath is stored as is and turned into an empty string in onCreate.
            args.putString(ARG_DOWNLOAD_PATH, downloadPath)
            fragment.arguments = args
            return fragment
        }
    }
}
