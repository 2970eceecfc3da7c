/*
 * Scans one directory for non-hidden regular files and orders them by modification time. It keeps
 * images, videos or both according to the category string, then publishes the resulting Media
 * list, its count and an emptiness flag through LiveData. The same mediaList object is reused on
 * every scan and exposed as itemList's value. The two selection checks read that list, so they
 * only reflect a scan that has already run. The checks report whether any or all items are
 * selected through selectedStatus and allSelectionStatus.
 */
package vis.smart.apps.wtsappgallery.ui.status

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class StatusViewModel : ViewModel() {
    val emptyData = MutableLiveData<Boolean>()

    val itemList = MutableLiveData<List<Media>>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectedMedia = MutableLiveData<Media>()
    /**
     * Rebuilt in place by getFileList. It is also the backing list for itemList and selectAllMedia
     * after a scan.
     */
    var mediaList = ArrayList<Media>()
    /**
     * Holds a single entry whose key is the select-all flag of the request and whose value is the
     * scanned list.
     */
    val selectAllMedia = MutableLiveData<Map<Boolean, List<Media>>>()
    val allSelectionStatus = MutableLiveData<Boolean>()
    val mediaCount = MutableLiveData<Int>()

    fun getFileList(
        filePath: File,
        sortStatus: Boolean,
        from: String,
        selectAllStatus: Boolean,
        fromFab: Boolean
    ) {
        // Publishes the requested select-all state before scanning, so observers see it even when
        // the directory yields nothing.
        allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        val files = filePath.listFiles()
        // listFiles returns null when the path is not a readable directory. That case and an empty
        // directory both publish the now-empty list.
        if (files == null || files.isEmpty()) {
            itemList.value = mediaList
        } else {
            val collection = ArrayList<File>()
            for (item in files) {
                // Only plain files that are not hidden are kept, so subfolders and dot-files never
                // become items.
                if (item.isFile && !item.isDirectory && !item.isHidden) {
                    collection.add(item)
                }
            }

            if (collection.size > 0) {
                // With sortStatus true the order is oldest first. For example, files modified at
                // times 1, 3 and 2 come out as 1, 2, 3, and with false they come out as 3, 2, 1.
                val sortedFileList = if (sortStatus) {
                    collection.sortedWith(compareBy { it.lastModified() })
                } else {
                    collection.sortedWith(compareBy { it.lastModified() }).asReversed()
                }
                for (i in sortedFileList.indices) {
                    val item = sortedFileList[i]
                    val absolutePath = item.absolutePath
                    val fileName = item.name
                    // "Saved" accepts both images and videos, while "Videos" and "Images" keep one
                    // kind each. Any other value adds no items at all.
                    when (from) {
                        "Saved" -> {
                            if (Utils.isImageFile(absolutePath)) {
                                mediaList.add(
                                    Media(
                                        absolutePath,
                                        MediaType.IMAGE,
                                        absolutePath,
                                        selectAllStatus,
                                        fileName
                                    )
                                )
                            } else if (Utils.isVideoFile(absolutePath)) {
                                mediaList.add(
                                    Media(
                                        absolutePath,
                                        MediaType.VIDEO,
                                        absolutePath,
                                        selectAllStatus,
                                        fileName
                                    )
                                )
                            }
                        }

                        "Videos" -> {
                            if (Utils.isVideoFile(absolutePath)) {
                                mediaList.add(
                                    Media(
                                        absolutePath,
                                        MediaType.VIDEO,
                                        absolutePath,
                                        selectAllStatus,
                                        fileName
                                    )
                                )
                            }
                        }

                        "Images" -> {
                            if (Utils.isImageFile(absolutePath)) {
                                mediaList.add(
                                    Media(
                                        absolutePath,
                                        MediaType.IMAGE,
                                        absolutePath,
                                        selectAllStatus,
                                        fileName
                                    )
                                )
                            }
                        }
                    }
                }
            }
            itemList.value = mediaList
        }
        mediaCount.value = mediaList.size
        // True when the scan produced at least one item, and false for an empty or unreadable
        // directory.
        emptyData.value = mediaList.size > 0
        // The select-all map is only published when fromFab is set. Other scans leave
        // selectAllMedia at its previous value.
        if (fromFab) {
            val hashMap = HashMap<Boolean, List<Media>>()
            hashMap[selectAllStatus] = mediaList
            selectAllMedia.value = hashMap
        }

    }

    /**
     * Besides returning whether any item is selected, it posts that answer to selectedStatus. An
     * empty list returns false without posting anything.
     */
    fun checkAnyOfOneIsSelected(): Boolean {
        if (mediaList.size > 0) {
            val status = mediaList.any { it.isSelected }
            selectedStatus.value = status
            return status
        }
        return false
    }

    /**
     * Sets true only when every item is selected. For example, 2 selected out of 3 gives false,
     * and an empty list is always false.
     */
    fun checkAllIsSelected() {
        if (mediaList.size > 0) {
            val filteredList = mediaList.filter { it.isSelected }
            allSelectionStatus.value = mediaList.size == filteredList.size
        } else {
            allSelectionStatus.value = false
        }
    }
}
