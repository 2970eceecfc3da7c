/*
 * Shows each Media item with a Glide-loaded thumbnail, its file name and a selection checkbox, and
 * turns touches into selection changes. Selection lives in each Media's isSelected flag, which is
 * mirrored on the checkbox and the image padding. A long press or a checkbox tap toggles
 * selection. A plain tap opens the item only while VideoViewModel reports nothing selected;
 * otherwise it toggles selection too.
 */
package vis.smart.apps.wtsappgallery.ui.videos

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media

//region CLASS: RecyclerView Adapter
class VideoAdapter(
    itemsList: List<Media>,
    val viewModel: VideoViewModel
) : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {


    var itemsList = arrayListOf<Media>()
    var onItemClick: (Int) -> Unit = {}
    /**
     * Caches the view model's answer to whether any item is selected; it is recomputed on every
     * tap and toggle.
     */
    var longPress = false

    init {
        // The list is cast, not copied, so the argument must be an ArrayList at runtime and
        // addItems later edits that same list.
        this.itemsList = itemsList as ArrayList<Media>
    }

    fun addItems(items: List<Media>) {
        this.itemsList.clear()
        this.itemsList.addAll(items)
        // Every row is redrawn, since no per-item change notifications are sent.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = DataBindingUtil.inflate<ItemMediaBinding>(LayoutInflater.from(parent.context), R.layout.item_media, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position], position)
    }

    override fun getItemCount(): Int = itemsList.size

    inner class ViewHolder(private val binding: ItemMediaBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(media: Media, position: Int) {
            // Views are recycled, so the checkbox and padding are reset from the item on every
            // bind.
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)
            Glide.with(binding.ivPreview).load(media.thumbnailUrl).into(binding.ivPreview)
            binding.tvFileName.text = media.fileName
            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                true
            }

            binding.cbSelection.setOnClickListener {
                setSelection(media)
            }
            itemView.setOnClickListener {
                longPress = viewModel.checkAnyOfOneIsSelected()
                // The position is the one captured at bind time.
                if (!longPress) onItemClick(position) else setSelection(media)
            }
        }

        /**
         * Deselecting an item clears allSelectionStatus at once; checkAllIsSelected then
         * recomputes it from the full list.
         */
        fun setSelection(media: Media) {
            if (!media.isSelected) {
                media.isSelected = true
                binding.cbSelection.isChecked = true
            } else {
                media.isSelected = false
                binding.cbSelection.isChecked = false
                viewModel.allSelectionStatus.value = false
            }
            setPadding(media.isSelected)
            longPress = viewModel.checkAnyOfOneIsSelected()
            viewModel.selectedMedia.value = media
            viewModel.checkAllIsSelected()
        }

        private fun setPadding(isSelected: Boolean) {
            if (isSelected) {
                // Values are in pixels and shrink the thumbnail inside its cell as a sign that it
                // is selected.
                binding.ivPreview.setPadding(40, 40, 40, 40)
            } else {
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }
        }
    }
}
