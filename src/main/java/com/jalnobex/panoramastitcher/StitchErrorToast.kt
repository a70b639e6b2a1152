/*
 * Shows the exception message in a long error_msg toast and hides the stitching progress overlay.
 */
package com.jalnobex.panoramastitcher

import android.view.View
import android.widget.Toast

internal fun CameraFragment.stitchErrorToast(e: Exception) {
    Toast.makeText(requireContext(), getString(R.string.error_msg, e.message), Toast.LENGTH_LONG).show()
    binding.stitchProgressOverlay.visibility = View.GONE
}
