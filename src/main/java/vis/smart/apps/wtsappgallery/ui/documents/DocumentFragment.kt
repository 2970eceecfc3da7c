/*
 * Lists the files under one storage folder, lets the user select them, and opens a gallery viewer
 * when an item is tapped. onCreate reads the arguments set by newInstance and creates the
 * DocumentViewModel. onCreateView then binds the layout, registers observers, sets up the adapter
 * and floating button, and requests the first file list. From then on the view model's LiveData
 * drives the screen: new item lists go to the adapter, selection events go to the host activity
 * through onSelectionEventListener, and the empty flag swaps the empty message and the button. The
 * host must be a DocumentActivity that implements that listener.
 */
package vis.smart.apps.wtsappgallery.ui.documents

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
import java.util.ArrayList
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.DocumentFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class DocumentFragment : Fragment() {

    lateinit var filePath: File
    lateinit var mAdapter: DocumentAdapter
    lateinit var storagePath: String
    lateinit var from: String
    lateinit var downloadPath: String
    private lateinit var viewModel: DocumentViewModel
    private lateinit var binding: DocumentFragmentBinding

    /**
     * Becomes true once onCreate has built the view model, so setUserVisibleHint does not reload
     * when the hint arrives before onCreate.
     */
    var viewModelStatus = false

    lateinit var selectionListener: onSelectionEventListener

    /**
     * This one instance becomes the adapter's itemsList and is also passed to GalleryFragment on
     * tap, so both work on the same list object.
     */
    var mediaList: ArrayList<Media> = ArrayList()

    /**
     * Callbacks the host activity has to provide; the observers below call selectedStatus,
     * selectedMedia and selectAllMedia on it.
     */
    interface onSelectionEventListener {

        fun selectedStatus(status: Boolean)
        fun selectedMedia(media: Media)
        fun selectAllMedia(status: Boolean, list: MutableList<Media>)
        fun refreshAdapter()
        fun setSelectedMediaCount(count: Int)
        fun checkAllMediaSelected(count: Int)
    }

    companion object {
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"
        val TAG = "DocumentFragment"

        /**
         * downloadPath may be null; onCreate stores it as an empty string in that case.
         */
        fun newInstance(storagePath: String, from: String, downloadPath: String?): DocumentFragment {
            val fragment = DocumentFragment()
            val args = Bundle()
            args.putString(ARG_FILE_PATH, storagePath)
            args.putString(ARG_FROM, from)
            args.putString(ARG_DOWNLOAD_PATH, downloadPath)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The path and from arguments must be present, or the !! below throws. Without
        // arguments at all, filePath stays unset and onCreateView fails on first access.
        if (arguments != null) {
            storagePath =
                arguments!!.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = arguments!!.getString(ARG_FROM)!!
            downloadPath = arguments!!.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.document_fragment, container, false)
        binding.viewModel = viewModel
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // The first load lists newest first, with nothing selected.
        viewModel.getFileList(filePath, sortStatus = false, selectAllStatus = false, fromFab = false)
        return binding.root
    }

    /**
     * The button toggles the selection: a press clears it only when everything is already
     * selected, and every other state selects all files. Each press reloads the list in the
     * activity's current sort order.
     */
    private fun setFabIconClick() {
        binding.fabSelection.setOnClickListener(View.OnClickListener {
            // No selection state has been recorded yet, so the first press selects everything and
            // switches the icon to close.
            if (viewModel.selectedStatus.value == null) {
                viewModel.getFileList(
                    filePath,
                    getSortStatus(activity as DocumentActivity),
                    selectAllStatus = true,
                    fromFab = true
                )
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else {
                // Only this case, where both flags are true, clears the selection. The two
                // branches below select all again.
                if (viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!!) {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as DocumentActivity),
                        selectAllStatus = false,
                        fromFab = true
                    )
                    setFabSelection(false)
                    viewModel.selectedStatus.value = false
                    viewModel.allSelectionStatus.value = false
                } else if (viewModel.selectedStatus.value!!) {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as DocumentActivity),
                        selectAllStatus = true,
                        fromFab = true
                    )
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                } else {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as DocumentActivity),
                        selectAllStatus = true,
                        fromFab = true
                    )
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                }
            }
        })
    }

    /**
     * Casting here makes a host without the listener fail as soon as the fragment attaches, with a
     * message naming the host class.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            selectionListener = activity as onSelectionEventListener // Mandatory Prerequisite
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, it reloads with the selection cleared, in the
        // activity's sort order.
        if (isVisibleToUser) {
            if (viewModelStatus) {
                callRefreshViewAfterClearSelection(getSortStatus(activity as DocumentActivity))
            }
        }
    }

    /**
     * The adapter starts with an empty list, and its itemsList is then replaced by the shared
     * mediaList.
     */
    private fun initializeItemRecycler() {
        //show the documents in recyclerView
        mAdapter = DocumentAdapter(ArrayList(), viewModel, activity!!)
        val rvImage = binding.rvImage
        mAdapter.itemsList = mediaList
        // The value the adapter passes for the tapped item is forwarded as is, together with the
        // shared list and the download path, to the gallery dialog.
        mAdapter.onItemClick = {
            GalleryFragment.create(mediaList, it, downloadPath = downloadPath)
                .show(activity?.supportFragmentManager, "fragment_tag_gallery")
        }
        rvImage.adapter = mAdapter
        rvImage.setHasFixedSize(true)
    }

    private fun observeEvents() {
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer {
            if (it != null) {
            }
        })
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

        // Each entry of the map pairs a select-all flag with its media list, and each pair is
        // forwarded separately to the host.
        viewModel.selectAllMedia.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                for ((key, value) in it) {
                    selectionListener.selectAllMedia(key, value)
                }
            }

        })

        // A false value means there are no files to show. The message then depends on from: for
        // "Saved" it also names storagePath in quotes. Any other from value leaves the text
        // unchanged, but the button is still hidden. A true value clears the message and shows the
        // button.
        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (!it) {
                    when (from) {
                        "Documents" -> requireView().findViewById<TextView>(R.id.tvNoData).text =
                            String.format(getString(R.string.empty_msg), "documents")
                        "Sent" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.empty_msg), "sent documents")
                        "Saved" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(
                                    getString(R.string.saved_empty_msg),
                                    "documents",
                                    "\"$storagePath\""
                                )
                    }
                    binding.fabSelection.hide()
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).text = ""
                    binding.fabSelection.show()
                }
            }
        })
    }

    /**
     * true shows the close icon and false shows the check icon. Because it ends with show(), this
     * method always leaves the button visible, even after the empty state had hidden it.
     */
    private fun setFabSelection(it: Boolean) {
        val icon: Int = if (it) {
            R.drawable.ic_close
        } else {
              R.drawable.ic_check
        }
        binding.fabSelection.setImageResource(icon)
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * A reload here always clears the selection.
     */
    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        if (viewModel != null) {
            viewModel.getFileList(filePath, sortStatus, selectAllStatus = false, fromFab = false)
        }
    }

    /**
     * Only sets the icon at the two ends of the range. For example, with 5 files, a count of 0
     * gives the check icon, 5 gives the close icon, and 3 leaves the icon as it is. While
     * mediaCount is null, only the zero case can match.
     */
    fun setAllMediaSelected(count: Int) {
        if (count == 0) {
            setFabSelection(false)
        } else if (count == viewModel.mediaCount.value) {
            setFabSelection(true)
        }
    }
}
