/*
 * Displays Media items in a RecyclerView and lets the user toggle a multi-selection on them while
 * keeping GifViewModel informed. Each bound holder routes long press, checkbox tap and, in
 * selection mode, row tap to setSelection. setSelection flips the item's isSelected flag, updates
 * the checkbox and preview inset, then has the view model recount the selections.
 */
package vis.smart.apps.wtsappgallery.ui.gif

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class GifAdapter(
    itemsList: List<Media>,
    val viewModel: GifViewModel
) : RecyclerView.Adapter<GifAdapter.ViewHolder>() {

    /**
     * The constructor argument must already be an ArrayList because it is cast, not copied;
     * addItems clears and refills this same list object.
     */
    var itemsList: ArrayList<Media> = itemsList as ArrayList<Media>
    var longPress = false

    /**
     * Receives the position captured at bind time; the owner sets it to handle taps outside
     * selection mode.
     */
    var onItemClick: (Int) -> Unit = {}

    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<ItemMediaBinding>(
            inflater,
            R.layout.item_media, parent, false
        )
        return ViewHolder(binding)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position],position)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    inner class ViewHolder(private val binding: ItemMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {


        fun bind(media: Media,position: Int) {
            // Holders are recycled, so the checkbox state and padding are always reset from the
            // model here rather than kept from the last item.
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)

            Glide.with(binding.ivPreview)
                .load(media.thumbnailUrl)
                .into(binding.ivPreview)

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
                // Recomputed from the view model on each tap, so a tap toggles selection while any
                // item is selected and opens the item otherwise.
                longPress = viewModel.checkAnyOfOneIsSelected()
                if (longPress) {
                    setSelection(media)
                } else {
                    onItemClick(position)
                }
            }
        }

        internal fun setSelection(media: Media) {
            if (!media.isSelected) {
                media.isSelected = true
                binding.cbSelection.isChecked = true
            } else {
                media.isSelected = false
                binding.cbSelection.isChecked = false
                // Deselecting rules out an all-selected state; after a select, checkAllIsSelected
                // below may set the flag true again, for example when the third of three items is
                // picked.
                viewModel.allSelectionStatus.value = false
            }
            setPadding(media.isSelected)
            longPress = viewModel.checkAnyOfOneIsSelected()
            viewModel.selectedMedia.value = media
            viewModel.checkAllIsSelected()
        }

        /**
         * Insets the preview by 40 pixels per side while selected, and removes the inset
         * otherwise.
         */
        private fun setPadding(isSelected: Boolean) {
            if (isSelected) {
                binding.ivPreview.setPadding(40, 40, 40, 40)
            } else {
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }
        }
    }
}
