/*
 * Scans a directory for visible regular files, turns each into an image Media entry, and publishes
 * the list, its size and the selection state through LiveData. getFileList must run first, because
 * checkAnyOfOneIsSelected and checkAllIsSelected both read the mediaList it fills. The adapter
 * calls those checks after each toggle.
 */
package vis.smart.apps.wtsappgallery.ui.stickers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class StickerViewModel : ViewModel() {

    val emptyData = MutableLiveData<Boolean>()
    val itemList = MutableLiveData<List<Media>>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectedMedia = MutableLiveData<Media>()
    /**
     * Reused on every load: getFileList clears it, and itemList is handed this same instance.
     */
    var mediaList = arrayListOf<Media>()
    val selectAllMedia = MutableLiveData<Map<Boolean, List<Media>>>()
    val allSelectionStatus = MutableLiveData<Boolean>()
    val mediaCount = MutableLiveData<Int>()



    fun getFileList(
        filePath: File,
        sortStatus: Boolean,
        selectAllStatus: Boolean,
        fromFab: Boolean
    ) {
        allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        // listFiles returns null for a path that is not a readable directory; that case and an
        // empty folder both publish the cleared list.
        val files = filePath.listFiles()
        if (files != null && files.isNotEmpty()) {
            val fileList = files
                .filter { file -> !file.isDirectory && !file.isHidden && file.isFile }
                .toCollection(ArrayList<File>())
            if (fileList.size > 0) {
                // When sortStatus is true the oldest file comes first: files modified at times 1,
                // 3 and 2 come out as 1, 2, 3, while false yields 3, 2, 1.
                val sortFileList = if (sortStatus) {
                    fileList.sortedBy { it.lastModified() }
                } else {
                    fileList.sortedBy { it.lastModified() }.reversed()
                }
                (0 until sortFileList.size).forEach { i ->
                    val media = Media(
                        thumbnailUrl = sortFileList[i].absolutePath,
                        type = MediaType.IMAGE,
                        url = sortFileList[i].absolutePath,
                        isSelected = selectAllStatus,
                        fileName = sortFileList[i].name
                    )
                    mediaList.add(media)
                }
            }
            itemList.value = mediaList
        } else {
            itemList.value = mediaList
        }
        mediaCount.value = mediaList.size
        // True when at least one file was found.
        emptyData.value = mediaList.size > 0

        if (fromFab) {
            // A single-entry map keyed by the requested select-all state, sent only when fromFab
            // is true.
            selectAllMedia.value = hashMapOf(Pair(first = selectAllStatus, second = mediaList))
        }
    }


    /**
     * With an empty list it returns false without touching selectedStatus; otherwise it stores and
     * returns whether any item is flagged.
     */
    fun checkAnyOfOneIsSelected(): Boolean {
        if (mediaList.size > 0) {
            selectedStatus.value = mediaList.firstOrNull { imageCard -> imageCard.isSelected } != null
        } else {
            return false
        }
        return selectedStatus.value ?: false
    }

    /**
     * For example, 3 selected out of 3 sets true and 2 out of 3 sets false; an empty list counts
     * as not all selected.
     */
    fun checkAllIsSelected() {
        if (mediaList.size > 0) {
            allSelectionStatus.value =
                mediaList.size == mediaList.filter { it.isSelected }.toList().size
        } else {
            allSelectionStatus.value = false
        }
    }

}
