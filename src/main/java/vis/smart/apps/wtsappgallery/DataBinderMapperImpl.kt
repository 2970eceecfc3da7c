/*
 * Turns an inflated layout's id into the matching binding object, which the merged mapper hands
 * back to DataBindingUtil. It covers single-root layouts only and answers nothing for tags or
 * variable ids.
 */
package vis.smart.apps.wtsappgallery

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import vis.smart.apps.wtsappgallery.databinding.AudioFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.DocumentFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.GifFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.ImageFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.ItemHomeBinding
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.databinding.ItemOtherMediaBinding
import vis.smart.apps.wtsappgallery.databinding.StatusFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.StickerFragmentBinding
import vis.smart.apps.wtsappgallery.databinding.VideoFragmentBinding

/**
 * Maps each data-bound layout of the app to its binding class, as the data binding compiler would.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each binding looks up its views in its constructor, so the view must be the inflated root of
     * that layout. Null for any other id tells the merged mapper that this mapper does not know
     * the layout.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.item_home -> ItemHomeBinding(component, view)
            R.layout.item_media -> ItemMediaBinding(component, view)
            R.layout.item_other_media -> ItemOtherMediaBinding(component, view)
            R.layout.status_fragment -> StatusFragmentBinding(component, view)
            R.layout.image_fragment -> ImageFragmentBinding(component, view)
            R.layout.video_fragment -> VideoFragmentBinding(component, view)
            R.layout.sticker_fragment -> StickerFragmentBinding(component, view)
            R.layout.gif_fragment -> GifFragmentBinding(component, view)
            R.layout.document_fragment -> DocumentFragmentBinding(component, view)
            R.layout.audio_fragment -> AudioFragmentBinding(component, view)
            else -> null
        }

    /**
     * Null for every layout whose binding spans several root views, as a merge root would.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    /**
     * 0 stands for no known layout for a tag.
     */
    override fun getLayoutId(tag: String?): Int = 0

    /**
     * No variable ids are named, so there is no text for any of them.
     */
    override fun convertBrIdToString(localId: Int): String? = null
}
