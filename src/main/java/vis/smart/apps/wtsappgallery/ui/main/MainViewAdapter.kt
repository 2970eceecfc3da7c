/*
 * Feeds a RecyclerView with media items, each shown in a data-bound item_home row. The adapter
 * owns the list, redraws every row when addItems replaces its contents, and reports taps through
 * onItemClick as positions. Each ViewHolder shows a fixed placeholder icon for audio and PDF
 * items, or a Glide-loaded thumbnail for any other type, plus the file name.
 */
package vis.smart.apps.wtsappgallery.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.databinding.ItemHomeBinding
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType

class MainViewAdapter(itemsList: List<Media>, val context: Context) :
    RecyclerView.Adapter<MainViewAdapter.ViewHolder>() {

    var itemsList: ArrayList<Media> = ArrayList()

    /**
     * Receives the tapped row's position; the default does nothing, so rows can be tapped before a
     * listener is set.
     */
    var onItemClick: ((position: Int) -> Unit) = {}

    /**
     * The cast needs an ArrayList, and any other List implementation throws ClassCastException;
     * the caller's list is shared, so addItems changes it too.
     */
    init {
        // The passed list is used directly as the backing list
        this.itemsList = itemsList as ArrayList<Media>
    }

    /**
     * Replaces the contents in place rather than swapping the reference, then redraws every row
     * because no change range is computed.
     */
    fun addItems(items: List<Media>) {
        itemsList.clear()
        itemsList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding: ItemHomeBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.item_home, parent, false)
        return ViewHolder(binding)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList.get(position), position)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    inner class ViewHolder(private val binding: ItemHomeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(media: Media, position: Int) {

            // Every branch sets the visibility of both image views because holders are reused, and
            // a recycled row would otherwise keep the previous item's state.
            when (media.type) {
                MediaType.AUDIO -> {
                    binding.ivPlaceHolder.visibility = View.VISIBLE
                    // INVISIBLE hides the preview while keeping its layout space.
                    binding.ivPreview.visibility = View.INVISIBLE
                    binding.ivPlaceHolder.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_audio_place_holder
                        )
                    )

                }

                MediaType.PDF -> {
                    binding.ivPlaceHolder.visibility = View.VISIBLE
                    binding.ivPreview.visibility = View.INVISIBLE
                    binding.ivPlaceHolder.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_pdf_place_holder
                        )
                    )


                }
                else -> {
                    binding.ivPlaceHolder.visibility = View.GONE
                    binding.ivPreview.visibility = View.VISIBLE
                    Glide.with(binding.ivPreview)
                        .load(media.thumbnailUrl).into(binding.ivPreview)
                }
            }

            binding.tvFileName.text = media.fileName

            // The listener captures the position given at bind time, so it is set again on every
            // bind to stay current.
            itemView.setOnClickListener {
                onItemClick.invoke(position)
            }

        }


    }
}
