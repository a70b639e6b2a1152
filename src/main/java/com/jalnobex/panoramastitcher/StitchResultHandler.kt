/*
 * Ends a stitch by hiding the progress overlay. A non-null bitmap is kept in pendingPanoramaBitmap
 * and shown in the preview dialog, while null shows a generic error toast.
 */
package com.jalnobex.panoramastitcher

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast

// ── Stitch result handler ────────────────────────────────────────

internal fun CameraFragment.stitchResultHandler(result: Bitmap?) {
    binding.stitchProgressOverlay.visibility = View.GONE
    if (result != null) {
        pendingPanoramaBitmap = result
        showPreviewDialog(result)
    } else {
        Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_LONG).show()
    }
}
