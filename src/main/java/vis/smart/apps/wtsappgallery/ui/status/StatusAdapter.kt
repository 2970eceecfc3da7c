/*
 * Binds a list of Media items to rows that show a Glide-loaded thumbnail, the file name and a
 * selection checkbox, and routes taps into either selection or navigation. Each row's listeners
 * call setSelection, which flips the item's isSelected flag, updates the checkbox and thumbnail
 * padding, and then pushes the new state into StatusViewModel's LiveData. A plain tap only toggles
 * selection while the view model reports at least one selected item. Otherwise the tap goes to
 * onItemClick with the row's position. longPress mirrors that "anything selected" answer after
 * each toggle or tap.
 */
package vis.smart.apps.wtsappgallery.ui.status

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class StatusAdapter(itemsList: List<Media>, val viewModel: StatusViewModel) :
    RecyclerView.Adapter<StatusAdapter.ViewHolder>() {
    var itemsList: java.util.ArrayList<Media> = java.util.ArrayList()
    /**
     * Receives the adapter position captured at bind time. It is called only for taps made while
     * nothing is selected.
     */
    var onItemClick: (Int) -> Unit = {}
    var longPress: Boolean = false

    fun addItems(items: List<Media>) {
        // Clear and refill the same list object rather than swapping it, then redraw every row,
        // since no per-item change is reported.
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }

    init {
        this.itemsList = itemsList as java.util.ArrayList<Media>
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemMediaBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_media, parent, false
        )
        return ViewHolder(binding)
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
            // Holders are recycled, so the checkbox and padding are reset from the item's own flag
            // on every bind.
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)
            Glide.with(binding.ivPreview).load(media.thumbnailUrl).into(binding.ivPreview)
            binding.tvFileName.text = media.fileName

            // Returning true consumes the long press, so the row's click listener does not also
            // fire and toggle the item a second time.
            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media = media)
                true
            }

            binding.cbSelection.setOnClickListener {
                setSelection(media = media)
            }

            itemView.setOnClickListener {
                // Asking the view model on every tap both decides the branch and refreshes its
                // selectedStatus LiveData. Once any item is selected, taps keep toggling items
                // instead of opening them.
                longPress = viewModel.checkAnyOfOneIsSelected()
                if (longPress) {
                    setSelection(media = media)
                } else {
                    onItemClick(position)
                }
            }
        }

        /**
         * Toggles the item. For example, tapping a selected item clears its flag, unchecks the
         * box, removes the padding and sets allSelectionStatus to false before the view model
         * rescans.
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
            // The flag is updated before the view model scans are run. The scans therefore see
            // this item's new state whenever mediaList holds the same Media object.
            setPadding(isSelected = media.isSelected)
            longPress = viewModel.checkAnyOfOneIsSelected()
            // Posted on every toggle, whether the item was just selected or just deselected.
            viewModel.selectedMedia.value = media
            viewModel.checkAllIsSelected()
        }


        private fun setPadding(isSelected: Boolean) {
            if (isSelected) {
                // A selected thumbnail is inset by 40 pixels on every side. An unselected one
                // fills its view.
                binding.ivPreview.setPadding(40, 40, 40, 40)
            } else {
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }
        }
    }
}
