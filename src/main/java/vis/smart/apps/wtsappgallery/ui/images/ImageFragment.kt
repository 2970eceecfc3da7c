/*
 * Shows the image files of one storage directory as a list and lets the user select them.
 * newInstance packs the directory, a source label and a download path into arguments, and onCreate
 * unpacks them. onCreateView wires LiveData observers and the adapter before asking ImageViewModel
 * for the first file list. The observers pass the list into ImageAdapter, forward selection
 * changes to the host activity through onSelectionEventListener, and switch between the
 * empty-state text and the floating button. The host activity is cast to both
 * onSelectionEventListener and ImageActivity, so it has to be both.
 */
package vis.smart.apps.wtsappgallery.ui.images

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
import vis.smart.apps.wtsappgallery.databinding.ImageFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class ImageFragment : Fragment() {
    private lateinit var binding: ImageFragmentBinding
    private lateinit var viewModel: ImageViewModel
    lateinit var mAdapter: ImageAdapter
    var mediaList: ArrayList<Media> = ArrayList()
    /**
     * Assigned in onAttach from the host activity and called only from the LiveData observers.
     */
    lateinit var selectionListener: onSelectionEventListener
    lateinit var filePath: File
    lateinit var storagePath: String
    lateinit var from: String
    lateinit var downloadPath: String
    /**
     * Stays false until onCreate has obtained the view model, so setUserVisibleHint skips its
     * reload when the hint arrives before onCreate.
     */
    var viewModelStatus: Boolean = false


    /**
     * The fragment calls selectedMedia, selectAllMedia and selectedStatus from its observers; it
     * calls none of the other methods.
     */
    interface onSelectionEventListener {
        fun selectedMedia(media: Media)
        fun selectAllMedia(status: Boolean, list: List<Media>)
        fun refreshAdapter()
        fun selectedStatus(selectedStatus: Boolean)
        fun setSelectedMediaCount(count: Int)
        fun checkAllMediaSelected(count: Int)
    }

    /**
     * The path and from arguments must be present and non-null, or the !! calls throw. A null
     * downloadPath, which newInstance accepts, means no save destination, as an empty one does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            storagePath = arguments!!.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = arguments!!.getString(ARG_FROM)!!
            downloadPath = arguments!!.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes of the fragment.
        viewModel = ViewModelProviders.of(this).get(ImageViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.image_fragment, container, false)
        binding.viewModel = viewModel
        // The observers and the adapter are set up before the first getFileList call, so mAdapter
        // exists by the time itemList emits.
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // The first load passes false for sorting instead of reading the activity's sort setting.
        viewModel.getFileList(filePath, false, false, false)
        return binding.root
    }

    private fun setFabIconClick() {
        binding.fabSelection.setOnClickListener {
            // Only the state where both selectedStatus and allSelectionStatus are true leads to
            // clearing. Every other state, including the null state before the first tap, reloads
            // with all items selected and shows the close icon. For example, a first tap selects
            // all, a second tap clears, and a third selects all again.
            if (viewModel.selectedStatus.value == null) {
                viewModel.getFileList(filePath, (activity as ImageActivity).getSortStatus(), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else if (viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!!) {
                viewModel.getFileList(filePath, (activity as ImageActivity).getSortStatus(), false, true)
                setFabSelection(false)
                viewModel.selectedStatus.value = false
                viewModel.allSelectionStatus.value = false
            } else if (viewModel.selectedStatus.value!!) {
                viewModel.getFileList(filePath, (activity as ImageActivity).getSortStatus(), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else {
                viewModel.getFileList(filePath, (activity as ImageActivity).getSortStatus(), true, true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Rethrows with a message that names the interface the host must implement.
            selectionListener = activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, it reloads with the activity's sort setting and both
        // trailing flags false.
        if (isVisibleToUser) {
            if (viewModelStatus)
                callRefreshViewAfterClearSelection((activity as ImageActivity).getSortStatus())
        }
    }

    private fun initializeItemRecycler() {
        mAdapter = ImageAdapter(
            arrayListOf(), viewModel
        )
        // The click handler also passes mediaList to GalleryFragment with the tapped position, so
        // the adapter and the gallery both use this one list object.
        mAdapter.itemsList = mediaList

        mAdapter.onItemClick = { position: Int ->
            GalleryFragment.create(mediaList, position, downloadPath = downloadPath)
                .show(activity?.supportFragmentManager, "fragment_tag_gallery")
        }
        binding.rvImage.adapter = mAdapter
        binding.rvImage.setHasFixedSize(true)
    }

    private fun observeEvents() {
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                it.toInt()
            }
        })

        // Keeps the button icon in step with allSelectionStatus, whether the fab or the view model
        // changed it.
        viewModel.allSelectionStatus.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setFabSelection(it)
            }
        })

        viewModel.itemList.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                mAdapter.addItems(it)
            }
        })


        viewModel.selectedStatus.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                selectionListener.selectedStatus(it)
            }
        })


        viewModel.selectedMedia.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                selectionListener.selectedMedia(it)
            }
        })


        viewModel.selectAllMedia.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Each map entry becomes one listener call, with the key as the status and the
                // value as the media list.
                it.forEach { map ->
                    selectionListener.selectAllMedia(map.key, map.value)
                }
            }
        })

        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // False means the directory has no items. The message depends on from: "Saved"
                // quotes storagePath. Any other value leaves the text unchanged, but the button is
                // still hidden.
                if (!it) {
                    when (from) {
                        "Saved" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.saved_empty_msg), "images", "\"" + storagePath + "\"")
                        "Sent" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.empty_msg), "sent images")
                        "Images" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.empty_msg), "images")
                    }
                    binding.fabSelection.hide()
                } else {
                    // When data is present, the empty message is cleared and the button returns.
                    requireView().findViewById<TextView>(R.id.tvNoData).text = ""
                    binding.fabSelection.show()
                }
            }
        })
    }


    /**
     * True shows the close icon and false the check icon. Hiding and then showing the button
     * replays its animation with the new icon.
     */
    private fun setFabSelection(it: Boolean) {
        binding.fabSelection.setImageResource(if (it) R.drawable.ic_close else R.drawable.ic_check)
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * Public so that the activity can reload the list with its current sort order.
     */
    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        @Suppress("SENSELESS_COMPARISON")
        if (viewModel != null) {
            viewModel.getFileList(filePath, sortStatus, false, false)
        }
    }

    /**
     * A count of 0 shows the check icon, and a count equal to mediaCount shows the close icon. For
     * example, with mediaCount 12, a count of 12 switches the icon, while a count of 5 leaves it
     * as it is.
     */
    fun setAllMediaSelected(count: Int) {
        if (count == 0) {
            setFabSelection(false)
        } else if (count == viewModel.mediaCount.value) {
            setFabSelection(true)
        }
    }

    companion object {
        /**
         * Readable from outside the class; only the companion can reassign it.
         */
        var TAG: String = "ImageFragment"
            private set
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"

        /**
         * Return a new instance of the fragment for the given storage path,
         * source and download path.
         */
        fun newInstance(storagePath: String, from: String, downloadPath: String?): ImageFragment {
            return ImageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FILE_PATH, storagePath)
                    putString(ARG_FROM, from)
                    // A null downloadPath is stored as null, and onCreate turns it into an empty
                    // string.
                    putString(ARG_DOWNLOAD_PATH, downloadPath)
                }
            }
        }
    }
}
