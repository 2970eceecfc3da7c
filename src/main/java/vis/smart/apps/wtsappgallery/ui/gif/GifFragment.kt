/*
 * Shows the media files of one storage folder in a RecyclerView, with empty-folder messages and
 * select-all handling, all driven by GifViewModel LiveData. newInstance packs the folder path,
 * source label and download path into arguments, and onCreate unpacks them and obtains the view
 * model. onCreateView then registers observers, builds the adapter, wires the floating button and
 * requests the first file list. Selection state lives in the view model's selectedStatus and
 * allSelectionStatus, and observers forward selection changes to the host activity through
 * onSelectionEventListener, which onAttach requires before any view exists.
 */
package vis.smart.apps.wtsappgallery.ui.gif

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
import vis.smart.apps.wtsappgallery.databinding.GifFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class GifFragment : Fragment() {


    /**
     * Becomes true only once onCreate has created the view model and filePath, so
     * setUserVisibleHint can skip reloading when the hint arrives before onCreate, while those
     * lateinit fields would still throw.
     */
    var viewModelStatus = false
    private lateinit var binding: GifFragmentBinding
    /**
     * The same instance is set as the adapter's itemsList and is passed, with the clicked
     * position, to GalleryFragment.
     */
    var mediaList: ArrayList<Media> = ArrayList()
    lateinit var storagePath: String
    lateinit var filePath: File
    lateinit var from: String
    lateinit var downloadPath: String

    private lateinit var viewModel: GifViewModel

    companion object {
        val TAG = GifFragment::class.java.simpleName
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"
        /**
         * downloadPath may be null; onCreate reads a missing value back as an empty string.
         */
        fun newInstance(
            storagePath: String,
            from: String,
            downloadPath: String?
        ): GifFragment {
            val fragment = GifFragment()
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
        arguments?.let {
            // storagePath and from are required, and the non-null assertions throw if either key
            // is absent from the arguments.
            storagePath = it.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = it.getString(ARG_FROM)!!
            downloadPath = it.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        // Scoped to this fragment, so the view model and its LiveData outlive configuration
        // changes of the fragment.
        viewModel = ViewModelProviders.of(this).get(GifViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.gif_fragment, container, false)
        binding.viewModel = viewModel
        // Observers are registered before mAdapter exists, which works because LiveData delivers
        // nothing until the view lifecycle is started, after onCreateView returns.
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // First load lists newest first with no selection.
        viewModel.getFileList(filePath, sortStatus = false, selectAllStatus = false, fromFab = false)
        return binding.root
    }

    /**
     * A null selectedStatus, a false one, or a partial selection (selected but not all) each
     * select every item and show the close icon, while only the all-selected state clears the
     * selection. For example, with 2 of 5 items picked, the third branch selects all 5.
     */
    private fun setFabIconClick() {
        binding.fabSelection.setOnClickListener {
            when {
                viewModel.selectedStatus.value == null -> {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as GifActivity),
                        selectAllStatus = true,
                        fromFab = true
                    )
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                }
                viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!! -> {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as GifActivity),
                        selectAllStatus = false,
                        fromFab = true
                    )
                    setFabSelection(false)
                    viewModel.selectedStatus.value = false
                    viewModel.allSelectionStatus.value = false
                }
                viewModel.selectedStatus.value!! -> {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as GifActivity),
                        selectAllStatus = true,
                        fromFab = true
                    )
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                }
                else -> {
                    viewModel.getFileList(
                        filePath,
                        getSortStatus(activity as GifActivity),
                        selectAllStatus = true,
                        fromFab = true
                    )
                    setFabSelection(true)
                    viewModel.selectedStatus.value = true
                    viewModel.allSelectionStatus.value = true
                }
            }
        }


    }

    /**
     * onAttach runs before onCreateView, so selectionListener is set before any observer can call
     * it, and a host that does not implement the interface fails right away with a clearer
     * message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            selectionListener = activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement onSelectionEventListener")
        }


    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && viewModelStatus) {
            // On becoming visible, reloads in the activity's sort order with no selection.
            callRefreshViewAfterClearSelection(getSortStatus(activity as GifActivity))

        }
    }

    lateinit var mAdapter: GifAdapter

    /**
     * The adapter starts with an empty list and then gets mediaList. Later results arrive through
     * addItems in the itemList observer.
     */
    private fun initializeItemRecycler() {
        mAdapter = GifAdapter(ArrayList(), viewModel)

        binding.rvImage.adapter = mAdapter.apply {
            itemsList = mediaList
            // Opens the gallery dialog at the tapped position over the whole mediaList, using the
            // activity's fragment manager.
            onItemClick = {
                    pos: Int -> val dialog = GalleryFragment.create(mediaList, pos, downloadPath = downloadPath)
                dialog.show(activity?.supportFragmentManager, "fragment_tag_gallery")
            }
        }
        // Tells the RecyclerView that item changes never resize the view itself, so it can skip
        // full relayouts.
        binding.rvImage.setHasFixedSize(true)
    }

    lateinit var selectionListener: onSelectionEventListener
    private fun observeEvents() {
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer {
            it?.let {
            }
        })

        viewModel.allSelectionStatus.observe(viewLifecycleOwner, Observer {
            it?.let {
                setFabSelection(it)
            }
        })

        viewModel.itemList.observe(viewLifecycleOwner, Observer {
            it?.let {
                mAdapter.addItems(it)

            }
        })
        viewModel.selectedStatus.observe(viewLifecycleOwner, Observer {
            it?.let {

                selectionListener.selectedStatus(it)

            }
        })
        viewModel.selectedMedia.observe(viewLifecycleOwner, Observer {
            it?.let {
                selectionListener.selectedMedia(it)

            }
        })
        viewModel.selectAllMedia.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Each entry is destructured into a selection flag and its media list and
                // forwarded separately to the host.
                it.forEach { (status, list) ->
                    selectionListener.selectAllMedia(status, list)
                }

            }
        })
        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // false means the folder has no media. The message depends on from; for example,
                // "Sent" formats empty_msg with "sent animations". Any other from value leaves the
                // text unchanged, but the button is still hidden.
                if (!it) {
                    when (from) {
                        "Saved" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.saved_empty_msg), "animations", "\"$storagePath\"")
                        "Sent" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.empty_msg), "sent animations")
                        "Animation" ->
                            requireView().findViewById<TextView>(R.id.tvNoData).text =
                                String.format(getString(R.string.empty_msg), "animations")
                    }
                    binding.fabSelection.hide()
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).text =
                        ""
                    binding.fabSelection.show()
                }
            }
        })
    }

    private fun setFabSelection(status: Boolean) {
        // A close icon marks everything selected, a check icon marks anything less. hide()
        // followed by show() replays the button's animation around the icon change.
        binding.fabSelection.setImageResource(if (status) R.drawable.ic_close else R.drawable.ic_check)
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * Passing false for selectAllStatus reloads the list with every selection cleared, in the
     * given sort order.
     */
    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        viewModel.getFileList(filePath, sortStatus = sortStatus, selectAllStatus = false, fromFab = false)
    }

    /**
     * A count of 0 shows the check icon and a count equal to mediaCount shows the close icon,
     * while other counts leave the icon alone. For example, with 5 media, a count of 3 changes
     * nothing and 5 switches to close. A null mediaCount never matches.
     */
    fun setAllMediaSelected(count: Int) {
        when {
            count == 0 ->
                setFabSelection(false)
            count == viewModel.mediaCount.value ->
                setFabSelection(true)
        }
    }

    /**
     * The host activity implements these callbacks. The observers here call selectedMedia,
     * selectAllMedia and selectedStatus.
     */
    interface onSelectionEventListener {
        fun selectedMedia(media: Media)
        fun setSelectedMediaCount(count: Int)
        fun selectAllMedia(status: Boolean, list: List<Media>)
        fun selectedStatus(status: Boolean)
        fun checkAllMediaSelected(count: Int)
        fun refreshAdapter()
    }
}
