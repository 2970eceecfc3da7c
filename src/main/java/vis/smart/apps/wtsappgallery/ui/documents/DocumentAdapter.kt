/*
 * Shows media items as rows with a selection checkbox, the file name, and either a placeholder
 * icon for audio and PDF or a thumbnail loaded by Glide. The holder's click handlers flip each
 * item's isSelected flag in place and report the change to DocumentViewModel. The view model's
 * checkAnyOfOneIsSelected decides whether a tap opens an item or toggles it. The constructor casts
 * the given list to ArrayList, so callers must pass one; addItems replaces its contents and
 * redraws every row.
 */
package vis.smart.apps.wtsappgallery.ui.documents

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

class DocumentAdapter(itemsList: List<Media>, val viewModel: DocumentViewModel, val context: Context) :
    RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {
    var itemsList: ArrayList<Media> = ArrayList()
    /**
     * Receives the bound adapter position of a tapped item, but only when no item is selected; the
     * default does nothing.
     */
    var onItemClick: (Int) -> Unit = {}
    /**
     * Set to true by a long press and refreshed from the view model after each toggle or tap.
     */
    var longPress: Boolean = false

    init {
        // The adapter works directly on the caller's list instance
        this.itemsList = itemsList as ArrayList<Media>
    }

    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: ItemOtherMediaBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(media: Media, position: Int) {

            binding.cbSelection.isChecked = media.isSelected
            // Selected items get a 40-pixel inset on the preview, so recycled rows must reset it
            // both ways.
            setPadding(media.isSelected)
            when(media.type){
                MediaType.AUDIO->{
                    binding.ivPlaceHolder.visibility = View.VISIBLE
                    binding.ivPreview.visibility = View.INVISIBLE
                    binding.ivPlaceHolder.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_audio_place_holder))
                }
                MediaType.PDF->{
                    binding.ivPlaceHolder.visibility = View.VISIBLE
                    binding.ivPreview.visibility = View.INVISIBLE
                    binding.ivPlaceHolder.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pdf_place_holder))
                }
                else ->{
                    binding.ivPlaceHolder.visibility = View.GONE
                    binding.ivPreview.visibility = View.VISIBLE
                    Glide.with(binding.ivPreview)
                        .load(media.thumbnailUrl)
                        .into(binding.ivPreview)
                }
            }
            binding.tvFileName.text = media.fileName

            itemView.setOnLongClickListener {
                longPress = true
                setSelection(media)
                // Returning true consumes the long press, so the plain click listener does not
                // also toggle the item.
                true
            }

            binding.cbSelection.setOnClickListener {
                setSelection(media)
            }

            itemView.setOnClickListener {
                longPress = viewModel.checkAnyOfOneIsSelected()
                if (!longPress) {
                    // The position is captured at bind time, so it can go stale if rows move
                    // without a rebind.
                    onItemClick(position)
                } else {
                    setSelection(media)
                }
            }
        }

        /**
         * Flips the item's flag and checkbox together, then updates the view model. The flag
         * changes first so the view model's checks see the new state. Unchecking an item also sets
         * allSelectionStatus to false.
         */
        fun setSelection(media: Media) {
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

        private fun setPadding(isSelected: Boolean) {

            if (isSelected){
                binding.ivPreview.setPadding(40, 40, 40, 40)
            }else{
                binding.ivPreview.setPadding(0, 0, 0, 0)
            }

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ItemOtherMediaBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_other_media,
                parent,
                false
            )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemsList[position]
        holder.bind(item, position)
    }


    override fun getItemCount() = itemsList.size


}
