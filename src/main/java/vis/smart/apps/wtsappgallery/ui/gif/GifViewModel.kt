/*
 * Builds Media entries for the visible regular files in one folder and tracks selection across
 * them through LiveData. getFileList must run first, since it clears and refills mediaList, which
 * the two check methods then scan for isSelected flags. Results reach observers through itemList,
 * mediaCount, emptyData and, when fromFab is set, selectAllMedia.
 */
package vis.smart.apps.wtsappgallery.ui.gif

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class GifViewModel : ViewModel() {

    val itemList = MutableLiveData<List<Media>>()
    val selectedMedia = MutableLiveData<Media>()
    var mediaList = ArrayList<Media>()
    val allSelectionStatus = MutableLiveData<Boolean>()
    val emptyData = MutableLiveData<Boolean>()
    val mediaCount = MutableLiveData<Int>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectAllMedia = MutableLiveData<Map<Boolean,List<Media>>>()

    fun getFileList(filePath: File, sortStatus: Boolean, selectAllStatus: Boolean, fromFab: Boolean) {
        allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // folder both publish an empty list.
        val files = filePath.listFiles()
        if (!files.isNullOrEmpty()) {
            val list = files.filter { it.isFile && !it.isDirectory && !it.isHidden }
            if (list.size > 0) {
                var sortedFileList:List<File> = listOf()
                // Both branches sort oldest first by lastModified; without sortStatus the order is
                // reversed, so files modified at times 1, 3, 2 come out as 3, 2, 1.
                if (sortStatus) {
                    val sortedList: List<File> = list.sortedWith(compareBy { it.lastModified() })
                    sortedFileList = sortedList
                } else {
                    val sortedList: List<File> = list.sortedWith(compareBy { it.lastModified() })
                    sortedFileList = sortedList.asReversed()
                }

                for (i in sortedFileList.indices) {
                    mediaList.add(
                        Media(
                            sortedFileList[i].absolutePath, MediaType.VIDEO,
                            sortedFileList[i].absolutePath,
                            selectAllStatus, sortedFileList[i].name
                        )
                    )
                }
            }
            itemList.value = mediaList
        } else {
            itemList.value = mediaList
        }
        mediaCount.value = mediaList.size
        // True when at least one item was found.
        emptyData.value = mediaList.size>0
        if (fromFab) {
            val map = HashMap<Boolean,List<Media>>()
            // The single key carries the select-all choice alongside the freshly built list.
            map.set(selectAllStatus,mediaList)
            selectAllMedia.value = map
        }
    }

    fun checkAnyOfOneIsSelected() : Boolean{
        return if (mediaList.size>0) {
            val list = mediaList.filter { it.isSelected }
            // Posted only for a non-empty list; an empty list returns false without touching
            // selectedStatus.
            selectedStatus.value = list.size>0
            list.size>0
        } else {
            false
        }
    }

    fun checkAllIsSelected() {
        if (mediaList.size>0) {
            val list = mediaList.filter { it.isSelected }
            allSelectionStatus.value = mediaList.size == list.size
        } else {
            allSelectionStatus.value = false
        }
    }
}
