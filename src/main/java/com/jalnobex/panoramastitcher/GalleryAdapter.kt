/*
 * Shows GalleryItem entries in a RecyclerView with a thumbnail each, passing taps and long presses
 * to the given callbacks. ListAdapter uses DiffCallback to work out list changes: items match by
 * id and count as unchanged while their uri is equal. Each bind loads its thumbnail synchronously
 * inside bind.
 */
package com.jalnobex.panoramastitcher

import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnobex.panoramastitcher.databinding.ItemGalleryBinding

class GalleryAdapter(
    private val onClick: (GalleryItem) -> Unit,
    private val onLongClick: (GalleryItem) -> Unit,
) : ListAdapter<GalleryItem, GalleryAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGalleryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemGalleryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GalleryItem) {
            // On API 29 and later, loadThumbnail asks for about 200x200 and any exception gives
            // null. Older versions use the deprecated MediaStore mini thumbnail, looked up by
            // item.id.
            val thumb: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    binding.ivThumbnail.context.contentResolver.loadThumbnail(item.uri, Size(200, 200), null)
                } catch (e: Exception) { null }
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Thumbnails.getThumbnail(binding.ivThumbnail.context.contentResolver, item.id, MediaStore.Images.Thumbnails.MINI_KIND, null)
            }
            // With no thumbnail, the view is given item.uri and loads the full image itself.
            if (thumb != null) binding.ivThumbnail.setImageBitmap(thumb) else binding.ivThumbnail.setImageURI(item.uri)

            binding.root.setOnClickListener { onClick(item) }
            // Returning true marks the long press as handled, so no ordinary click follows it.
            binding.root.setOnLongClickListener { onLongClick(item); true }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<GalleryItem>() {
        override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem) = oldItem.uri == newItem.uri
    }
}
