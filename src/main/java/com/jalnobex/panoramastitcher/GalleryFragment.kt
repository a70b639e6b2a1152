/*
 * Lists the panoramas this app saved to the shared media store in a two-column grid. A tap opens
 * one full screen, and a long press asks before deleting it. Each time the page resumes,
 * loadPanoramas checks the image read permission and queries the media store for rows under the
 * app's Pictures folder. It hands their ids and content URIs to the adapter, or shows a message
 * when there is nothing to list. A delete goes through the content resolver and always ends in a
 * fresh query, so the grid shows what the store holds rather than what the adapter last had.
 */
package com.jalnobex.panoramastitcher

import android.Manifest
import android.app.Dialog
import android.content.ContentUris
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.jalnobex.panoramastitcher.databinding.FragmentGalleryBinding

class GalleryFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view tree while
     * it has no view.
     */
    private var _binding: FragmentGalleryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Made once per fragment, so it outlives each view and is attached again to every new
     * RecyclerView in onViewCreated. Taps go to showFullScreen and long presses to confirmDelete.
     */
    private val galleryAdapter = GalleryAdapter(
        onClick = { showFullScreen(it) },
        onLongClick = { confirmDelete(it) },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two items per row. The same adapter instance keeps its list across a new view.
        binding.galleryRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.galleryRecyclerView.adapter = galleryAdapter
    }

    /**
     * The pager resumes only the page on screen, so the list is read again each time it is shown.
     */
    override fun onResume() {
        super.onResume()
        loadPanoramas()
    }

    private fun loadPanoramas() {
        // The same read permission that CameraFragment asks for.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Without the permission the list is emptied first, so rows from an earlier grant do not
        // stay on screen beside the message.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            galleryAdapter.submitList(emptyList())
            showEmptyState(R.string.gallery_permission_required)
            return
        }

        // savePanorama stores under RELATIVE_PATH from API 29 and under an absolute DATA path before.
        val (column, folder) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The trailing % also matches anything below the folder, so a stored path of
            // "Pictures/PanoramaStitcher/" matches.
            MediaStore.MediaColumns.RELATIVE_PATH to "Pictures/PanoramaStitcher/%"
        } else {
            @Suppress("DEPRECATION")
            MediaStore.MediaColumns.DATA to "%/Pictures/PanoramaStitcher/%"
        }
        val items = mutableListOf<GalleryItem>()
        // A null cursor skips the block, leaves items empty and so shows the empty text. use
        // closes the cursor even if reading throws.
        requireContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            "$column LIKE ?",
            arrayOf(folder),
            // Saves within one second share DATE_ADDED, so the later row id comes first among them.
            "${MediaStore.Images.Media.DATE_ADDED} DESC, ${MediaStore.Images.Media._ID} DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                // The content URI is the images collection URI with the row id appended. For id 42
                // it ends in "/42", the form both setImageURI and delete take.
                items.add(GalleryItem(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)))
            }
        }
        galleryAdapter.submitList(items)
        // The text is hidden explicitly because an earlier empty or denied load may have left it
        // visible.
        if (items.isEmpty()) showEmptyState(R.string.gallery_empty) else binding.emptyStateText.visibility = View.GONE
    }

    private fun showEmptyState(message: Int) {
        binding.emptyStateText.setText(message)
        binding.emptyStateText.visibility = View.VISIBLE
    }

    private fun showFullScreen(item: GalleryItem) {
        // A new dialog is built for every tap and is not kept by the fragment. Only the tap
        // listener below closes it.
        val dialog = Dialog(requireContext(), R.style.Theme_PanoramaStitcher_FullScreenDialog)
        val image = ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageURI(item.uri)
            // A tap anywhere closes the full-screen view.
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image)
        dialog.show()
    }

    private fun confirmDelete(item: GalleryItem) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.gallery_delete_title)
            .setMessage(R.string.gallery_delete_message)
            .setPositiveButton(R.string.delete) { _, _ -> deletePanorama(item) }
            .setNegativeButton(R.string.gallery_cancel, null)
            .show()
    }

    private fun deletePanorama(item: GalleryItem) {
        // The media store removes the file together with its row. A refused delete counts as failed.
        val deleted = try {
            // delete returns the number of rows removed, so 0 means nothing was removed.
            requireContext().contentResolver.delete(item.uri, null, null)
        } catch (e: SecurityException) {
            0
        }
        if (deleted == 0) {
            Toast.makeText(requireContext(), R.string.gallery_delete_error, Toast.LENGTH_SHORT).show()
        }
        // The list is reloaded on failure too, so the grid always matches the store after an
        // attempt.
        loadPanoramas()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree. binding throws if used after this until the next onCreateView.
        _binding = null
    }
}
