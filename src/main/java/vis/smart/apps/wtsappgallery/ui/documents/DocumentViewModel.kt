/*
 * Lists the visible regular files of one directory, turns each into a Media entry typed by its
 * path or name, and publishes the list and derived values through LiveData for a document screen.
 * getFileList rebuilds mediaList, and the two check methods read that same list to update only the
 * selection LiveData, so they reflect the last load. itemList receives the very list object
 * mediaList holds, so changes to its entries show through both.
 */
package vis.smart.apps.wtsappgallery.ui.documents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class DocumentViewModel : ViewModel() {

    /**
     * After each getFileList call this holds the same ArrayList as mediaList, not a copy.
     */
    val itemList = MutableLiveData<MutableList<Media>>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectedMedia = MutableLiveData<Media>()
    /**
     * Set only when getFileList runs with fromFab true; its single key is the requested select-all
     * flag and its value is the rebuilt list.
     */
    val selectAllMedia = MutableLiveData<MutableMap<Boolean,MutableList<Media>>>()
    val allSelectionStatus = MutableLiveData<Boolean>()
    /**
     * Reused across calls: getFileList clears it first, so a list already handed to observers is
     * emptied and refilled in place.
     */
    var mediaList = arrayListOf<Media>()
    val mediaCount = MutableLiveData<Int>()
    val emptyData = MutableLiveData<Boolean>()

    /**
     * sortStatus true orders by lastModified oldest first, false newest first; selectAllStatus
     * becomes every new entry's initial selected flag.
     */
    fun getFileList(filePath: File, sortStatus: Boolean, selectAllStatus: Boolean, fromFab:Boolean) {
        this.allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // directory both publish an empty list.
        val files = filePath.listFiles()
        if (files != null && files.isNotEmpty()) {
            val filteredFiles = files.filter { it.isFile && !it.isDirectory && !it.isHidden }.toMutableList()
            if (filteredFiles.size > 0) {
                // Example: modification times 3, 1, 2 give 1, 2, 3 when sortStatus is true and 3,
                // 2, 1 when false.
                val sortedFiles =
                    if (sortStatus) filteredFiles.sortedBy { it.lastModified() } else filteredFiles.sortedBy { it.lastModified() }.asReversed()
                for (i in sortedFiles.indices) {
                    val file = sortedFiles[i]
                    val path = file.absolutePath
                    // Branches are tried in order and the first match decides the type, so the
                    // path-based checks win over the name-prefix checks, and a file matching none
                    // is still listed as IMAGE.
                    when {
                        Utils.isImageFile(path) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.IMAGE,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        Utils.isVideoFile(path) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.VIDEO,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        Utils.isAudioFile(path) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.AUDIO,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        Utils.isPdfFile(path) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.PDF,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        // These three checks look at the bare file name rather than the full path.
                        Utils.isStartWithVideoFile(file.name) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.VIDEO,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        Utils.isStartWithImageFile(file.name) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.IMAGE,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        Utils.isStartWithAudioFile(file.name) -> {
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.AUDIO,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                        else -> {
                            // any other file is shown as an image
                            mediaList.add(
                                Media(
                                    path,
                                    MediaType.IMAGE,
                                    path,
                                    selectAllStatus,
                                    file.name
                                )
                            )
                        }
                    }
                }
            }
            itemList.value = mediaList
        }else{
            itemList.value = mediaList
        }

        mediaCount.value = mediaList.size
        // True when at least one entry was added, false when none were.
        emptyData.value = mediaList.size > 0

        // Callers that pass fromFab get the bulk-selection map pushed in addition to the list.
        if (fromFab) {
            selectAllMedia.value = mutableMapOf(selectAllStatus to mediaList)
        }
    }

    /**
     * Mirrors the answer into selectedStatus only when the list is non-empty; an empty list
     * returns false and leaves selectedStatus as it was.
     */
    fun checkAnyOfOneIsSelected(): Boolean {
        if (mediaList.size > 0) {
            val status = mediaList.firstOrNull { it.isSelected }
            selectedStatus.value = status != null
            return status != null
        }
        return false
    }

    /**
     * allSelectionStatus becomes true only when every entry is selected: 3 of 3 gives true, 2 of 3
     * gives false, and an empty list gives false.
     */
    fun checkAllIsSelected() {
        if (mediaList.size > 0) {
            val status = mediaList.filter { it.isSelected }
            allSelectionStatus.value = mediaList.size == status.size
        } else {
            allSelectionStatus.value = false
        }
    }
}
