/*
 * Turns the files of one directory into Media items and exposes the result and the selection state
 * as LiveData. getFileList rebuilds mediaList, then publishes the items, the count, a non-empty
 * flag and, when fromFab is set, the select-all map. The two check methods scan the isSelected
 * flags of that same list, which the adapter flips in place. Every update uses value, so calls
 * must run on the main thread.
 */
package vis.smart.apps.wtsappgallery.ui.images

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class ImageViewModel : ViewModel() {
    val emptyData: MutableLiveData<Boolean> = MutableLiveData()
    val itemList: MutableLiveData<List<Media>> = MutableLiveData()
    val selectedStatus: MutableLiveData<Boolean> = MutableLiveData()
    val selectedMedia: MutableLiveData<Media> = MutableLiveData()
    var mediaList: ArrayList<Media> = arrayListOf()
    val selectAllMedia: MutableLiveData<Map<Boolean, List<Media>>> = MutableLiveData()
    val allSelectionStatus: MutableLiveData<Boolean> = MutableLiveData()
    val mediaCount: MutableLiveData<Int> = MutableLiveData()

    fun getFileList(
        filePath: File,
        sortStatus: Boolean,
        selectAllStatus: Boolean,
        fromFab: Boolean
    ) {
        allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        // listFiles returns null when the path is not a readable directory; both null and an empty
        // array publish an empty list.
        val files = filePath.listFiles()

        if (files != null && files.isNotEmpty()) {
            val fileList: ArrayList<File> = arrayListOf()
            val filteredFiles = files.filter { it.isFile && !it.isDirectory && !it.isHidden }.toCollection(fileList)
            if (filteredFiles.size > 0) {
                // Oldest first when sortStatus is set, newest first otherwise
                val sortedFileList =
                    if (sortStatus) {
                        filteredFiles.sortedBy { it.lastModified() }
                    } else {
                        // Example: files modified at times 10, 30 and 20 come out as 10, 20, 30
                        // when sortStatus is true and as 30, 20, 10 otherwise.
                        filteredFiles.sortedBy { it.lastModified() }.asReversed()
                    }
                for (i in sortedFileList.indices) {
                    // Each new item starts selected exactly when selectAllStatus is set.
                    val media = Media(
                        url = sortedFileList[i].absolutePath,
                        type = MediaType.IMAGE,
                        thumbnailUrl = sortedFileList[i].absolutePath,
                        isSelected = selectAllStatus,
                        fileName = sortedFileList[i].name
                    )
                    mediaList.add(media)
                }
            }
            // The same mediaList object is posted, so the next call's clear also empties the list
            // that observers hold.
            itemList.value = mediaList
        } else {
            itemList.value = mediaList
        }
        mediaCount.value = mediaList.size
        // emptyData is true when at least one file was loaded.
        if (mediaList.size > 0)
            emptyData.value = true
        else
            emptyData.value = false
        if (fromFab) {
            val map = HashMap<Boolean, List<Media>>()
            map[selectAllStatus] = mediaList
            selectAllMedia.value = map
        }
    }

    /**
     * Also publishes selectedStatus; an empty list returns false without updating it.
     */
    fun checkAnyOfOneIsSelected(): Boolean {
        if (mediaList.size > 0) {
            val firstSelected = mediaList.firstOrNull { it.isSelected }
            selectedStatus.value = firstSelected != null
            return firstSelected != null
        }
        return false
    }

    fun checkAllIsSelected() {
        if (mediaList.size > 0) {
            val selectedList = mediaList.filter { it.isSelected }
            // With 3 of 4 items selected this gives false.
            allSelectionStatus.value = mediaList.size == selectedList.size
        } else {
            allSelectionStatus.value = false
        }
    }
}
