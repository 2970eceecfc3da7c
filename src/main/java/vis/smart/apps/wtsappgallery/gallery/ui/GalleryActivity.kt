/*
 * Opens the gallery viewer: it reads the media list, the starting index and the download path from
 * the launching intent, then shows a GalleryFragment built from them, but only on first creation.
 */
package vis.smart.apps.wtsappgallery.gallery.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class GalleryActivity : AppCompatActivity() {

    companion object {
        const val ARG_LIST_OF_MEDIA: String = "arg_list_of_media"
        const val ARG_INITIALLY_CHECKED_ITEM_INDEX: String = "arg_initially_checked_item_index"
        private const val STATE_LAST_CHECKED_ITEM_INDEX: String = "state_last_checked_item_index"
        const val ARG_FORCE_ROTATION: String = "arg_force_rotation"
        const val ARG_DOWNLOAD_PATH: String = "arg_download_path"
    }

    private lateinit var listOfMedia: ArrayList<Media>
    private lateinit var downloadPath: String
    private var initiallyCheckedItemIndex: Int = 0
    private var forceEnableAutoRotation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)


        // The media list, index and download path are required extras, and each must have the
        // exact type cast here. A missing extra makes the cast of null to a non-null type throw.
        listOfMedia = intent.extras?.get(ARG_LIST_OF_MEDIA) as ArrayList<Media>
        initiallyCheckedItemIndex = intent.extras?.get(ARG_INITIALLY_CHECKED_ITEM_INDEX) as Int
        downloadPath = intent.extras?.get(ARG_DOWNLOAD_PATH) as String


        // A recreated activity gets its viewer back from the saved state.
        if (savedInstanceState == null) {
            // The fragment manager restores this fragment by itself after recreation, so showing
            // it again there would add a second copy.
            GalleryFragment.create(
                listOfMedia, initiallyCheckedItemIndex,
                downloadPath = downloadPath
            )
                .show(supportFragmentManager, "fragment_tag_gallery")
        }
    }
}
