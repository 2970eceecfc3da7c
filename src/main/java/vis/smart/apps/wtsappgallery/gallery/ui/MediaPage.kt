package vis.smart.apps.wtsappgallery.gallery.ui

import android.view.View
import vis.smart.apps.wtsappgallery.gallery.entity.Media

/**
 * Sealed, so a when over page kinds can be exhaustive.
 */
private sealed class MediaPage {
    abstract var media: Media
    abstract val view: View
}
