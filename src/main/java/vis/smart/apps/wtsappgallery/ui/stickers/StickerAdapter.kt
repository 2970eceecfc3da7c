/*
 * Binds Media items to item_media rows and keeps their selection in step with StickerViewModel. A
 * long press or a checkbox tap toggles an item's isSelected flag, redraws the checkbox and
 * padding, and pushes the change into the view model's LiveData. A plain tap opens the item
 * through onItemClick unless the view model reports that some item is already selected; in that
 * case the tap toggles selection instead.
 */
package vis.smart.apps.wtsappgallery.ui.stickers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class StickerAdapter(itemsList: List<Media>, val viewModel: StickerViewModel) :
    RecyclerView.Adapter<StickerAdapter.ViewHolder>() {

    /**
     * The constructor argument is cast, not copied, so it must be an ArrayList at runtime;
     * addItems later clears and refills this same instance.
     */
    var itemsList: ArrayList<Media> = itemsList as ArrayList<Media>
    /**
     * Mirrors whether any item is selected; it is refreshed from the view model on each tap and
     * each toggle.
     */
    var longPress = false
    /**
     * Receives the adapter position captured at bind time, used for a plain tap outside selection
     * mode.
     */
    var onItemClick: (Int) -> Unit = {}
    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemMediaBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_media,
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position], position)
    }

    inner class ViewHolder(private val binding: ItemMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(media: Media, position: Int) {
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)
            Glide.with(binding.ivPreview).load(media.thumbnailUrl).into(binding.ivPreview)
            binding.tvFileName.text = media.fileName
            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media)
                return@setOnLongClickListener true
            }
            binding.cbSelection.setOnClickListener {
                setSelection(media)
            }
            itemView.setOnClickListener {
                // Selection mode is re-checked from the view model on every tap, so once any item
                // is selected, taps toggle instead of opening.
                longPress = viewModel.checkAnyOfOneIsSelected()
                if (!longPress) {
                    onItemClick(position)
                } else {
                    setSelection(media)
                }
            }
        }

        /**
         * Toggles the flag on this Media object; the view model's checks read its own mediaList,
         * so they see the change only when it holds the same Media instances. Deselecting also
         * clears allSelectionStatus before checkAllIsSelected recomputes it.
         */
        private fun setSelection(media: Media) {
            if (media.isSelected.not()) {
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

        /**
         * Selected previews are inset by 40 pixels on every side; the else branch resets to zero
         * because recycled views keep the padding of their previous item.
         */
        private fun setPadding(isSelected: Boolean) {
            if (isSelected) {
                binding.ivPreview.setPadding(40, 40, 40, 40)
            }else{
                binding.ivPreview.setPadding(0,0,0,0)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }
}
