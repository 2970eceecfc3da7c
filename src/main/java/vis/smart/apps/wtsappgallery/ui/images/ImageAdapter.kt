/*
 * Shows each Media item as a row with a checkbox, a Glide-loaded thumbnail and the file name, and
 * handles multi-select. A long press or a checkbox click flips Media.isSelected in place, then
 * asks ImageViewModel to recompute whether any or all items are selected and publishes the toggled
 * item. A plain tap goes to onItemClick only while nothing is selected.
 */
package vis.smart.apps.wtsappgallery.ui.images

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class ImageAdapter(itemsList: List<Media>, val viewModel: ImageViewModel) :
    RecyclerView.Adapter<ImageAdapter.ViewHolder>() {
    /**
     * Replaced in init by the constructor's list object itself, not a copy, so addItems clears and
     * refills that same object.
     */
    var itemsList = ArrayList<Media>()
    var longPress = false
    /**
     * Receives the position of a tapped row when no item is selected; by default it does nothing.
     */
    var onItemClick: (position: Int) -> Unit = { _ -> }
    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }

    init {
        this.itemsList = itemsList as ArrayList<Media>
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_media,
                parent,
                false
            )
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position], position)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    inner class ViewHolder(private val binding: ItemMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(media: Media, position: Int) {
            // Rows are recycled, so the checkbox and padding are reset from the model on every
            // bind.
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)
            Glide.with(binding.ivPreview).load(media.thumbnailUrl).into(binding.ivPreview)
            binding.tvFileName.text = media.fileName

            // Returning true consumes the long press, so the click listener below does not also
            // fire for it.
            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media)
                true
            }
            binding.cbSelection.setOnClickListener {
                setSelection(media)
            }
            // While any item is selected, a tap toggles selection instead of opening the item
            itemView.setOnClickListener {
                longPress = viewModel.checkAnyOfOneIsSelected()
                if (!longPress) {
                    onItemClick.invoke(position)
                } else {
                    setSelection(media)
                }

            }


        }

        /**
         * Deselecting clears allSelectionStatus at once, but checkAllIsSelected recomputes it from
         * the whole list at the end anyway.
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
            // The view model scans its own mediaList, so this sees the toggle only when that list
            // holds the same Media objects as this adapter.
            longPress = viewModel.checkAnyOfOneIsSelected()
            viewModel.selectedMedia.value = media
            viewModel.checkAllIsSelected()
        }

        private fun setPadding(data: Boolean) {
            if (data) {
                // Selected thumbnails get a 40-pixel inset on every side; setPadding takes raw
                // pixels, not dp.
                binding.ivPreview.setPadding(40, 40, 40, 40)
            } else {
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }
        }
    }


}
