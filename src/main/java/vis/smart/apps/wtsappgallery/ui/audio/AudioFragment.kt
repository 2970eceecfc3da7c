/*
 * Shows the audio files of one directory in a list and lets the user select all of them or clear
 * the selection with a floating button. The directory path, a source label and an optional
 * download path come from the arguments that newInstance builds and onCreate reads. onCreateView
 * binds the layout to AudioViewModel, registers LiveData observers, builds the AudioAdapter and
 * asks the view model for the file list. Observers then update the adapter, the button icon and
 * the empty message, and pass selection changes to the host activity through
 * onSelectionEventListener. The host must be an AudioActivity that also implements that interface,
 * because both casts are made.
 */
package vis.smart.apps.wtsappgallery.ui.audio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.io.File
import kotlinx.android.synthetic.main.audio_fragment.view.*
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.AudioFragmentBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment

class AudioFragment : Fragment() {
    private lateinit var viewModel: AudioViewModel
    private lateinit var binding: AudioFragmentBinding
    lateinit var mAdapter: AudioAdapter
    var mediaList = ArrayList<Media>()
    /**
     * Set true only in onCreate, so setUserVisibleHint reloads the list only after viewModel and
     * filePath have been assigned.
     */
    var viewModelStatus = false
    lateinit var storagePath: String
    lateinit var filePath: File
    lateinit var from: String
    lateinit var downloadPath: String
    /**
     * Assigned in onAttach, so it is set before onCreateView registers the observers that call it.
     */
    lateinit var selectionListener: onSelectionEventListener

    companion object {
        private const val ARG_FILE_PATH = "file_path"
        private const val ARG_FROM = "from"
        private const val ARG_DOWNLOAD_PATH = "download_path"

        /**
         * storagePath and from must be non-null because onCreate reads them with !!, while a null
         * downloadPath is read back as an empty string.
         */
        fun newInstance(storagePath: String, from: String, downloadPath: String?): AudioFragment {
            val fragment = AudioFragment()
            val bundle = Bundle().apply {
                putString(ARG_FILE_PATH, storagePath)
                putString(ARG_FROM, from)
                putString(ARG_DOWNLOAD_PATH, downloadPath)
            }
            fragment.arguments = bundle
            return fragment
        }

        val TAG: String = "AudioFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing path or from argument throws here. If arguments itself is null, the
            // lateinit fields stay unset and onCreateView fails when it reads filePath.
            storagePath = it.getString(ARG_FILE_PATH)!!
            filePath = File(storagePath)
            from = it.getString(ARG_FROM)!!
            downloadPath = it.getString(ARG_DOWNLOAD_PATH) ?: ""
        }
        // The view model is scoped to this fragment, so its LiveData state is kept across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(AudioViewModel::class.java)
        viewModelStatus = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.audio_fragment, container, false)
        binding.viewModel = viewModel
        // LiveData observers registered with the fragment's view deliver only once it is started. By
        // then initializeItemRecycler has assigned mAdapter, which the itemList observer uses.
        observeEvents()
        initializeItemRecycler()
        setFabIconClick()
        // The first load uses the same flags as callRefreshViewAfterClearSelection, with sorting
        // off.
        viewModel.getFileList(filePath, false, false, false)
        return binding.root
    }

    private fun setFabIconClick() {
        binding.fabSelection.setOnClickListener {
            // State cycle: null (never toggled) selects all, selected-and-all clears, and any
            // other state selects all again. For example, the first tap selects all with a close
            // icon, the second clears with a check icon, and the third falls to the else branch
            // and selects all. The third getFileList argument always matches the new
            // allSelectionStatus.
            if (viewModel.selectedStatus.value == null) {
                viewModel.getFileList(
                    filePath,
                    (activity as AudioActivity).getSortStatus(),
                    true,
                    true
                )
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else if (viewModel.selectedStatus.value!! && viewModel.allSelectionStatus.value!!) {
                viewModel.getFileList(
                    filePath,
                    (activity as AudioActivity).getSortStatus(),
                    false,
                    true
                )
                setFabSelection(false)
                viewModel.selectedStatus.value = false
                viewModel.allSelectionStatus.value = false
            } else if (viewModel.selectedStatus.value!!) {
                viewModel.getFileList(
                    filePath,
                    (activity as AudioActivity).getSortStatus(),
                    true,
                    true
                )
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            } else {
                viewModel.getFileList(
                    filePath,
                    (activity as AudioActivity).getSortStatus(),
                    true,
                    true
                )
                setFabSelection(true)
                viewModel.selectedStatus.value = true
                viewModel.allSelectionStatus.value = true
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // Rethrows with a message naming the activity, so a host that lacks the interface
            // fails at attach time rather than at the first selection event.
            selectionListener = activity as onSelectionEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSelectionEventListener")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && viewModelStatus) {
            callRefreshViewAfterClearSelection((activity as AudioActivity).getSortStatus())
        }
    }

    private fun initializeItemRecycler() {
        // The adapter starts empty and then has its list replaced by mediaList. The click handler
        // gives that same mediaList instance and the clicked item to GalleryFragment.
        mAdapter = AudioAdapter(ArrayList(), viewModel, activity!!)
        binding.rvImage.apply {
            mAdapter.itemsList = mediaList
            mAdapter.onItemClick = {
                GalleryFragment.create(mediaList, it, downloadPath = downloadPath)
                    .show(activity?.supportFragmentManager, "fragment_tag_gallery")
            }
            adapter = mAdapter
            setHasFixedSize(true)
        }
    }

    private fun observeEvents() {
        viewModel.mediaCount.observe(viewLifecycleOwner, Observer {
            it?.run {

            }
        })
        viewModel.allSelectionStatus.observe(viewLifecycleOwner, Observer {
            it?.run {
                setFabSelection(this)
            }
        })
        viewModel.itemList.observe(viewLifecycleOwner, Observer {
            it?.run {
                // New items go to the adapter, which initializeItemRecycler has already created
                // because observers deliver only after the view is started.
                mAdapter.addItems(this)
            }
        })

        viewModel.selectedStatus.observe(viewLifecycleOwner, Observer {
            it?.run {
                selectionListener.selectedStatus(this)
            }
        })
        viewModel.selectedMedia.observe(viewLifecycleOwner, Observer {
            it?.run {
                selectionListener.selectedMedia(this)
            }
        })
        viewModel.selectAllMedia.observe(viewLifecycleOwner, Observer {
            it?.run {
                // Each map entry is passed to the host as a status and the media list that goes
                // with it.
                for ((k, v) in this) {
                    selectionListener.selectAllMedia(k, v)
                }
            }
        })
        viewModel.emptyData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A true value is treated as the list having items: the message is cleared and the
                // button shown. False fills the message according to from, then hides the button.
                // A from value other than the three listed leaves the text unchanged.
                if (it) {
                    requireView().tvNoData.text = ""
                    binding.fabSelection.show()
                } else {
                    when (from) {
                        "Sent" -> {
                            requireView().tvNoData.text = String.format(
                                getString(R.string.empty_msg),
                                "sent audio"
                            )
                        }
                        "Audio" -> {
                            requireView().tvNoData.text = String.format(
                                getString(R.string.empty_msg),
                                "audio"
                            )
                        }
                        "Saved" -> {
                            // The saved-empty message takes two arguments: the media kind and the
                            // storage path in quotes.
                            requireView().tvNoData.text = String.format(
                                getString(R.string.saved_empty_msg),
                                "audio",
                                "\"$storagePath\""
                            )
                        }
                    }
                    binding.fabSelection.hide()
                }
            }
        })
    }

    /**
     * True shows the close icon for a full selection, and false shows the check icon.
     */
    private fun setFabSelection(it: Boolean) {
        val img = if (it)
            R.drawable.ic_close
        else
            R.drawable.ic_check
        binding.fabSelection.setImageResource(img)
        // Hiding and then showing leaves the button visible after every icon change, even if
        // emptyData had hidden it.
        binding.fabSelection.hide()
        binding.fabSelection.show()
    }

    /**
     * Reloads with the caller's sort order and both selection flags off.
     */
    fun callRefreshViewAfterClearSelection(sortStatus: Boolean) {
        viewModel.getFileList(filePath, sortStatus, false, false)
    }

    /**
     * Called with the number of selected items. Zero restores the check icon. A count equal to
     * mediaCount sets the close icon, so with mediaCount 5, a size of 5 gives close and a size of
     * 3 leaves the icon unchanged. While mediaCount is still null, only zero changes the icon.
     */
    fun setAllMediaSelected(size: Int) {
        if (size == 0) {
            setFabSelection(false)
        } else {
            if (viewModel.mediaCount.value != null && size == viewModel.mediaCount.value) {
                setFabSelection(true)
            }
        }
    }

    /**
     * Implemented by the host activity, and onAttach enforces this.
     */
    interface onSelectionEventListener {
        fun refreshAdapter()
        fun selectedStatus(status: Boolean)
        fun selectAllMedia(status: Boolean, mediaList: List<Media>)
        fun selectedMedia(item: Media)
        fun setSelectedMediaCount(size: Int)
        fun checkAllMediaSelected(size: Int)
    }
}
