/*
 * Loads the regular, non-hidden files of one directory into VIDEO Media entries and publishes the
 * list, its size and a non-empty flag through LiveData. mediaList is cleared and refilled on each
 * load, and the selection checks scan it for isSelected flags that the adapter sets. Each new
 * entry starts with isSelected equal to selectAllStatus, so one load can select or clear every
 * item.
 */
package vis.smart.apps.wtsappgallery.ui.videos

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class VideoViewModel : ViewModel() {

    val emptyData = MutableLiveData<Boolean>()
    val itemList = MutableLiveData<List<Media>>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectedMedia = MutableLiveData<Media>()
    var mediaList = ArrayList<Media>()
    val selectAllMedia = MutableLiveData<Map<Boolean, List<Media>>>()
    val allSelectionStatus = MutableLiveData<Boolean>()
    val mediaCount = MutableLiveData<Int>()

    fun getFileList(filePath: File, sortStatus: Boolean, selectAllStatus: Boolean, fromFab: Boolean) {
        this.allSelectionStatus.value = selectAllStatus
        mediaList.clear()
        val files = filePath.listFiles()
        // listFiles gives null when the path cannot be listed as a directory; that case and an
        // empty folder both publish an empty list.
        if (!files.isNullOrEmpty())
        {
            val list = files.filter { it.isFile && !it.isDirectory && !it.isHidden }.toCollection(ArrayList())
            if (list.size > 0) {
                // When sortStatus is true the oldest file comes first by lastModified; when it is
                // false the newest comes first.
                val fileList = if (sortStatus) {
                    list.sortedBy { it.lastModified() }
                } else list.sortedBy { it.lastModified() }.reversed()

                for (i in fileList.indices) {
                    val media =
                        Media(
                            fileList[i].absolutePath,
                            MediaType.VIDEO,
                            fileList[i].absolutePath,
                            selectAllStatus,
                            fileList[i].name
                        )
                    mediaList.add(media)
                }
            }
            this.itemList.value = mediaList
        } else {
            this.itemList.value = mediaList
        }
        this.mediaCount.value = mediaList.size
        // True when at least one file was loaded.
        this.emptyData.value = mediaList.size > 0
        if(fromFab){
            val hashMap = HashMap<Boolean, List<Media>>()
            // The map holds a single entry, keyed by selectAllStatus.
            hashMap[selectAllStatus] = mediaList
            this.selectAllMedia.value = hashMap
        }
    }

    fun checkAnyOfOneIsSelected(): Boolean =
        if (mediaList.size > 0) {
            val selectStatus = mediaList.firstOrNull { it.isSelected } != null
            // As a side effect, the answer is also posted to selectedStatus.
            this.selectedStatus.value = selectStatus
            selectStatus
        } else false


    fun checkAllIsSelected() {
        if (mediaList.size > 0) {
            val selectedFile = mediaList.filter { it.isSelected }
            // For example, 3 files with 3 selected gives true, and 3 files with 2 selected gives
            // false.
            this.allSelectionStatus.value = mediaList.size == selectedFile.size
        } else {
            this.allSelectionStatus.value = false
        }
    }

}
