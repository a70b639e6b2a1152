/*
 * Binds each bitmap of a list the caller owns to a row with its number and a delete button. The
 * button reports the row's current adapter position to onDelete, and the caller removes the item
 * and sends the notify call.
 */
package com.jalnobex.panoramastitcher

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnobex.panoramastitcher.databinding.ItemThumbnailBinding

/**
 * Shows the caller's own list, so changes to it show only after a notify call. Photos are numbered
 * from 1.
 */
class ThumbnailAdapter(
    private val thumbnails: List<Bitmap>,
    private val onDelete: (position: Int) -> Unit
) : RecyclerView.Adapter<ThumbnailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Read from the caller's list on each call, so the count follows its current size.
     */
    override fun getItemCount() = thumbnails.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(thumbnails[position], position)
    }

    inner class ViewHolder(private val binding: ItemThumbnailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(thumbnail: Bitmap, position: Int) {
            binding.ivThumbnail.setImageBitmap(thumbnail)
            // The label is set only at bind time. After a removal, later rows keep their old
            // numbers until they are bound again, so position 0 shows "1" only while it was last
            // bound at 0.
            binding.tvIndex.text = (position + 1).toString()
            // The position is read on click, since removals shift the items after it.
            binding.btnDelete.setOnClickListener { onDelete(bindingAdapterPosition) }
        }
    }
}
