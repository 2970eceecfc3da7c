package vis.smart.apps.wtsappgallery.gallery.ui

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import vis.smart.apps.wtsappgallery.gallery.entity.Media

/**
 * Sealed, so a when over page kinds can be exhaustive.
 */
sealed class MediaPage {
    abstract var media: Media
    abstract val view: View
}

class ImagePage(override var media: Media, override val view: ImageView) : MediaPage()

class PlayerPage(
    override var media: Media,
    override val view: TextureView,
    val player: ExoPlayerWrapper
) : MediaPage()

/**
 * A PDF has no preview of its own: the viewer shows its placeholder over an empty page.
 */
class EmptyPage(override var media: Media, override val view: View) : MediaPage()
