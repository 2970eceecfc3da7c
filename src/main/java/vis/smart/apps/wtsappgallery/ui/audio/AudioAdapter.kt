/*
 * Shows a directory's media files as RecyclerView rows and lets the user select them, passing each
 * selection change to AudioViewModel. Audio items get a fixed placeholder icon, and other items
 * load their thumbnail with Glide. A long press or a checkbox tap toggles an item. Once the view
 * model reports any selection, a plain tap also toggles instead of calling onItemClick, so the
 * list behaves as a selection mode.
 */
package vis.smart.apps.wtsappgallery.ui.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemOtherMediaBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class AudioAdapter(itemsList: List<Media>, val viewModel: AudioViewModel, val context: Context) :
    RecyclerView.Adapter<AudioAdapter.ViewHolder>() {
    /**
     * The constructor argument must be an ArrayList at runtime, because the cast throws
     * ClassCastException for any other List implementation.
     */
    var itemsList: ArrayList<Media> = itemsList as ArrayList<Media>
    /**
     * Tracks whether the view model has any selected item, and is rewritten on every long press,
     * toggle and row tap.
     */
    var longPress = false
    var onItemClick: ((Int) -> Unit) = {}

    /**
     * Replaces the contents in place and redraws every row, with no per-item change notifications.
     */
    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemOtherMediaBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_other_media, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position], position)
    }

    override fun getItemCount() = itemsList.size

    inner class ViewHolder(private val binding: ItemOtherMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(media: Media, position: Int) {
            // Holders are recycled, so the checkbox and padding are reset from the model on every
            // bind.
            binding.cbSelection.isChecked = media.isSelected
            setPadding(media.isSelected)
            if (media.type == MediaType.AUDIO) {
                binding.ivPlaceHolder.visibility = View.VISIBLE
                binding.ivPreview.visibility = View.INVISIBLE
                binding.ivPlaceHolder.setImageDrawable(
                    ContextCompat
                        .getDrawable(
                            context,
                            R.drawable.ic_audio_place_holder
                        )
                )

            } else {
                binding.ivPlaceHolder.visibility = View.GONE
                binding.ivPreview.visibility = View.VISIBLE

                Glide.with(binding.ivPreview)
                    .load(media.thumbnailUrl)
                    .into(binding.ivPreview)

            }
            binding.tvFileName.text = media.fileName
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media)
                true
            }
            binding.cbSelection.setOnClickListener {
                setSelection(media)
            }

            itemView.setOnClickListener {
                // This is re-queried on each tap, so a tap reports the position captured at bind
                // only while nothing is selected, and toggles the item otherwise.
                longPress = viewModel.checkAnyOfOneIsSelected()

                if (!longPress) {
                    onItemClick.invoke(position)
                } else {
                    setSelection(media)
                }
            }

        }

        private fun setSelection(media: Media) {
            if (!media.isSelected) {
                media.isSelected = true
                binding.cbSelection.isChecked = true
            } else {
                media.isSelected = false
                binding.cbSelection.isChecked = false
                // Unchecking any item means the list can no longer be fully selected, so the
                // select-all flag is cleared before it is recomputed below.
                viewModel.allSelectionStatus.value = false

            }
            setPadding(media.isSelected)
            longPress = viewModel.checkAnyOfOneIsSelected()
            // This is set on deselection too, so observers receive every toggled item.
            viewModel.selectedMedia.value = media
            viewModel.checkAllIsSelected()
        }

        private fun setPadding(isSelected: Boolean) {
            if (isSelected) {
                // The values are raw pixels, and the inset shrinks the preview to mark a selected
                // row.
                binding.ivPreview.setPadding(40, 40, 40, 40)
            } else {
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }
        }
    }


}
