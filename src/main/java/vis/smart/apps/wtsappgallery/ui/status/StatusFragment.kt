/*
 * Lists status media files from one folder in a recycler, loads them through StatusViewModel, and
 * lets a floating button select or clear all of them. onCreate reads the newInstance arguments and
 * creates the view model. onCreateView then binds the layout, registers observers, builds the
 * adapter and asks for the first list. View model LiveData drives the screen: item lists go to the
 * adapter, and selection values change the button icon and go to the host activity through
 * onSelectionEventListener. The host must implement that interface and is cast to StatusActivity
 * whenever the list is reloaded.
 */
package vis.smart.apps.wtsappgallery.ui.status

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
import vis.smart.apps.wtsappgallery.databinding.StatusFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class StatusFragment : Fragment() {
    /**
     * Becomes true only at the end of onCreate, so setUserVisibleHint skips the reload if a
     * visibility call arrives before viewModel and filePath are set.
     */
    var viewModelStatus: Boolean = false
    private lateinit var binding: StatusFragmentBinding
    private lateinit var viewModel: StatusViewModel
    lateinit var selectionListener: onSelectionEventListener
    lateinit var filePath: File
    lateinit var storagePath: String
    lateinit var from: String
    lateinit var downloadPath: String
    /**
     * This same instance becomes the adapter's itemsList and is handed to GalleryFragment on a
     * click, so both read one object.
     */
    var mediaList: ArrayList<Media> = ArrayList<Media>()
    lateinit var mAdapter: StatusAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The fragment must be built through newInstance: a missing path or from throws here,
            // and with no arguments at all these lateinit fields stay unset.
            storagePath = it.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = it.getString(ARG_FROM)!!
            // A null downloadPath, which newInstance accepts, means no save destination.
            downloadPath = it.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        // Scoping the view model to this fragment keeps its LiveData across configuration changes.
        viewModel = ViewModelProviders.of(this).get(StatusViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.status_fragment, container, false)
        binding.viewModel = viewModel
        // Observers are registered before the first getFileList so its results are caught;
        // LiveData delivers only after the view lifecycle starts, by which time
        // initializeItemRecycler has set mAdapter.
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // The first load lists newest first and selects nothing.
        viewModel.getFileList(filePath, false, from, selectAllStatus = false, fromFab = false)
        return binding.root
    }

    private fun setFabIconClick() {
        binding.fabSelection.setOnClickListener {
            // Each tap moves the selection state. If it has never been set (null), everything is
            // selected; if both flags are true, everything is cleared; any other combination
            // selects everything. Each path reloads the list with the matching selectAllStatus,
            // sets the icon and writes both flags.
            if (viewModel.selectedStatus.value == null) {
                viewModel.getFileList(filePath, getSortStatus(activity as StatusActivity), from, selectAllStatus = true, fromFab = true)
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true

            } else {
                // Only when both flags are true is everything selected. Tapping then clears:
                // reload with nothing selected, show the check icon and reset both flags.
                if (viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!!) {
                    viewModel.getFileList(filePath, getSortStatus(activity as StatusActivity), from, selectAllStatus = false, fromFab = true)
                    setFabSelection(false)
                    viewModel.selectedStatus.value = false
                    viewModel.allSelectionStatus.value = false
                    return@setOnClickListener
                } else {
                    // Both branches below do the same thing, so selectedStatus true or false
                    // without allSelectionStatus leads to selecting all.
                    if (viewModel.selectedStatus.value!!) {
                        viewModel.getFileList(filePath, getSortStatus(activity as StatusActivity), from, selectAllStatus = true, fromFab = true)
                        setFabSelection(true)
                        viewModel.selectedStatus.value = true
                        viewModel.allSelectionStatus.value = true
                    } else {
                        viewModel.getFileList(filePath, getSortStatus(activity as StatusActivity), from, selectAllStatus = true, fromFab = true)
                        setFabSelection(true)
                        viewModel.selectedStatus.value = true
                        viewModel.allSelectionStatus.value = true
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Rethrowing adds the activity name to the message, so a host that lacks the interface
            // fails at attach time instead of at the first callback.
            selectionListener = activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible after onCreate, the list reloads with the selection
        // cleared.
        if (isVisibleToUser && viewModelStatus) {
            callRefreshViewAfterClearSelection(getSortStatus(activity as StatusActivity))
        }
    }

    /**
     * Callbacks to the host. This fragment calls only selectedStatus, selectedMedia and
     * selectAllMedia, from the view model observers.
     */
    interface onSelectionEventListener {
        fun checkAllMediaSelected(count: Int)
        fun setSelectedMediaCount(count: Int)
        fun selectedStatus(status: Boolean)
        fun selectedMedia(media: Media)
        fun selectAllMedia(status: Boolean, mediaList: List<Media>)
        fun refreshAdapter()
    }

    private fun initializeItemRecycler() {
        // The adapter starts with an empty list, and the next lines replace its items with
        // mediaList.
        mAdapter = StatusAdapter(ArrayList<Media>(), viewModel)
        binding.rvImage.apply {
            mAdapter.apply {
                itemsList = this@StatusFragment.mediaList
                // The clicked item (it) and the whole mediaList go to GalleryFragment, which is
                // shown in the activity's fragment manager along with the download path.
                onItemClick = {
                    GalleryFragment.create(
                        this@StatusFragment.mediaList,
                        it,
                        downloadPath = downloadPath
                    ).show(activity?.supportFragmentManager,
                        "fragment_tag_gallery"
                    )
                }
                adapter = this
            }
            setHasFixedSize(true)
        }
    }

    companion object {
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_DOWNLOAD_PATH = "download_path"
        private const val ARG_FROM = "from"
        val TAG: String = "StatusFragment"
        fun newInstance(storagePath: String, from: String, downloadPath: String?) =
            StatusFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FILE_PATH, storagePath)
                    putString(ARG_FROM, from)
                    putString(ARG_DOWNLOAD_PATH, downloadPath)
                }
            }
    }

    private fun observeEvents() {
        // Media count changes need no action here
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer {
        })

        // Keeps the button icon matched to allSelectionStatus, including changes made outside the
        // button's click handler.
        viewModel.allSelectionStatus.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setFabSelection(it)
            }
        })

        viewModel.itemList.observe(viewLifecycleOwner, Observer {
            it?.let {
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
                // Each map entry is forwarded as its own selectAllMedia call, with the key as the
                // status and the value as the media list.
                for ((key, value) in it) {
                    selectionListener.selectAllMedia(key, value)
                }
            }
        })

        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // True clears the message and shows the button. False hides the button and sets a
                // message that depends on from.
                if (it) {
                    requireView().findViewById<TextView>(R.id.tvNoData).text = ""
                    binding.fabSelection.show()
                } else {
                    // Only "Images", "Videos" and "Saved" set a message; any other from value
                    // leaves the text unchanged. The Saved message also shows storagePath in
                    // quotes.
                    when (from) {
                        "Images" -> requireView().findViewById<TextView>(R.id.tvNoData).text =
                            String.format(getString(R.string.empty_msg), "status images")

                        "Videos" -> requireView().findViewById<TextView>(R.id.tvNoData).text =
                            String.format(getString(R.string.empty_msg), "status videos")

                        "Saved" -> requireView().findViewById<TextView>(R.id.tvNoData).text =
                            String.format(
                                getString(R.string.saved_empty_msg),
                                "status images & videos", '"'.toString() + storagePath + "\""
                            )
                    }
                    binding.fabSelection.hide()
                }
            }
        })
    }

    private fun setFabSelection(it: Boolean) {
        // True shows the close icon, meaning the next tap clears the selection. False shows the
        // check icon, meaning the next tap selects all.
        val drawable = if (it) R.drawable.ic_close else R.drawable.ic_check
        with(binding.fabSelection) {
            setImageResource(drawable)
            // Calling hide and then show plays the button's hide and show animations around the
            // icon change.
            hide()
            show()
        }
    }

    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        // fromFab false and selectAllStatus false reload the list with nothing selected; the
        // button icon itself is not changed here.
        viewModel?.getFileList(filePath, sortStatus, from, selectAllStatus = false, fromFab = false)

    }

    fun setAllMediaSelected(count: Int) {
        // Only the two ends of the range change the icon. Zero selected shows check, and a count
        // equal to mediaCount shows close. With mediaCount 5, a count of 5 shows close and a count
        // of 3 leaves the icon as it is. A null mediaCount never matches.
        if (count == 0)
            setFabSelection(false)
        else if (count == viewModel.mediaCount.value)
            setFabSelection(true)

    }

}
