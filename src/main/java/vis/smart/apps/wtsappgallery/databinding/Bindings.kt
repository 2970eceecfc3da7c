/*
 * Binding classes that find their views once, at construction, and hold them as properties. A
 * shared base switches off every data binding mechanism, and a generic tab base adds the list, the
 * button and a view model slot. DataBinderMapperImpl builds them by layout id.
 */
package vis.smart.apps.wtsappgallery.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.ui.audio.AudioViewModel
import vis.smart.apps.wtsappgallery.ui.documents.DocumentViewModel
import vis.smart.apps.wtsappgallery.ui.gif.GifViewModel
import vis.smart.apps.wtsappgallery.ui.images.ImageViewModel
import vis.smart.apps.wtsappgallery.ui.status.StatusViewModel
import vis.smart.apps.wtsappgallery.ui.stickers.StickerViewModel
import vis.smart.apps.wtsappgallery.ui.videos.VideoViewModel

/**
 * The binding classes the data binding compiler would generate for the app's layouts. The layouts
 * hold no binding expressions, so a binding only finds its views and keeps its variables.
 */
abstract class LayoutBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {
    /**
     * Tags the root with this binding, so DataBindingUtil.getBinding on that view finds it. The 0
     * passed to ViewDataBinding above is the count of observed fields, and none are observed.
     */
    init {
        setRootTag(root)
    }

    /**
     * With no observed fields, no change can mark the binding dirty.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    /**
     * False tells callers that every variable id is unknown; tab bindings keep their view model in
     * a plain property instead.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    /**
     * Nothing is bound from variables, so running pending bindings does nothing.
     */
    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false
}

class ItemHomeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * findViewById yields a platform type, and assigning null to these non-null properties throws,
     * so a layout without one of these ids fails when its binding is built.
     */
    val ivPlaceHolder: ImageView = root.findViewById(R.id.ivPlaceHolder)
    val ivPreview: ImageView = root.findViewById(R.id.ivPreview)
    val tvFileName: TextView = root.findViewById(R.id.tvFileName)
}

class ItemMediaBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val cbSelection: CheckBox = root.findViewById(R.id.cbSelection)
    val ivPreview: ImageView = root.findViewById(R.id.ivPreview)
    val tvFileName: TextView = root.findViewById(R.id.tvFileName)
}

class ItemOtherMediaBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val cbSelection: CheckBox = root.findViewById(R.id.cbSelection)
    val ivPlaceHolder: ImageView = root.findViewById(R.id.ivPlaceHolder)
    val ivPreview: ImageView = root.findViewById(R.id.ivPreview)
    val tvFileName: TextView = root.findViewById(R.id.tvFileName)
}

/**
 * The seven tab layouts share their views; each has a viewModel variable of its own type.
 */
abstract class TabFragmentBinding<VM>(component: DataBindingComponent?, root: View) :
    LayoutBinding(component, root) {
    /**
     * Shared by all seven tab layouts, so each of them must contain rvImage and fabSelection.
     */
    val rvImage: RecyclerView = root.findViewById(R.id.rvImage)
    val fabSelection: FloatingActionButton = root.findViewById(R.id.fabSelection)
    /**
     * Only held: the binding never reads it, and setVariable does not reach it.
     */
    var viewModel: VM? = null
}

class StatusFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<StatusViewModel>(component, root)

class ImageFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<ImageViewModel>(component, root)

class VideoFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<VideoViewModel>(component, root)

class StickerFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<StickerViewModel>(component, root)

class GifFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<GifViewModel>(component, root)

class DocumentFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<DocumentViewModel>(component, root)

class AudioFragmentBinding(component: DataBindingComponent?, root: View) :
    TabFragmentBinding<AudioViewModel>(component, root)
