/*
 * Loads the files of one directory as audio Media items and publishes the list, its count and the
 * selection state through LiveData. getFileList rebuilds mediaList on every call, and the check
 * methods read isSelected on those same objects. Every update goes through value, so calls must
 * run on the main thread.
 */
package vis.smart.apps.wtsappgallery.ui.audio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class AudioViewModel: ViewModel() {
    val emptyData = MutableLiveData<Boolean>()
    val itemList = MutableLiveData<List<Media>>()
    val selectedStatus = MutableLiveData<Boolean>()
    val selectedMedia = MutableLiveData<Media>()
    var mediaList = ArrayList<Media>()
    val selectAllMedia=MutableLiveData<Map<Boolean, List<Media>>>()
    val allSelectionStatus=MutableLiveData<Boolean>()
    val mediaCount=MutableLiveData<Int>()

    fun getFileList(filePath: File, sortStatus: Boolean, selectAllStatus: Boolean, fromFab: Boolean) {
        allSelectionStatus.value=selectAllStatus
        mediaList.clear()
        // listFiles returns null when the path is not a readable directory, and that case
        // publishes an empty list just as an empty directory does.
        val fileList = filePath.listFiles()
        if (fileList != null && fileList.isNotEmpty()) {
            val filteredFileList = fileList.filter { file ->
                file.isFile && !file.isDirectory && !file.isHidden
            }
            if (filteredFileList.size > 0) {
                // When sortStatus is true the oldest file comes first, so modification times 5, 1,
                // 3 become 1, 3, 5. When it is false they become 5, 3, 1.
                val sortedFileList = if (sortStatus) {
                    filteredFileList.sortedBy { it.lastModified() }
                } else {
                    filteredFileList.sortedBy { it.lastModified() }.reversed()
                }
                for (file in sortedFileList) {
                    val media = Media(
                        url = file.absolutePath,
                        type = MediaType.AUDIO,
                        thumbnailUrl = file.absolutePath,
                        isSelected = selectAllStatus,
                        fileName = file.name
                    )
                    mediaList.add(media)
                }
            }
            // The same mediaList instance is published on every call, and a later load clears and
            // refills it.
            itemList.value = mediaList
        } else {
            itemList.value = mediaList
        }
        mediaCount.value=mediaList.size
        // This is true when at least one file was loaded.
        emptyData.value = mediaList.size > 0
        if(fromFab)
            // The map holds a single entry, keyed by the select-all flag.
            selectAllMedia.value= hashMapOf(Pair(selectAllStatus,mediaList))
    }
    fun checkAnyOfOneIsSelected(): Boolean {
        return if (mediaList.size>0) {
            val selectedMedia: Media? = mediaList.firstOrNull { it.isSelected }
            // selectedStatus is only updated when the list is non-empty.
            selectedStatus.value = selectedMedia != null
            selectedMedia != null
        } else {
            false
        }
    }

    fun checkAllIsSelected() {
        if (mediaList.size>0) {
            val selectedMedia: List<Media> = mediaList.filter { it.isSelected }
            // For example, 3 of 3 selected gives true, and 2 of 3 gives false.
            allSelectionStatus.value = mediaList.size==selectedMedia.size
        }else
            allSelectionStatus.value = false

    }
}
