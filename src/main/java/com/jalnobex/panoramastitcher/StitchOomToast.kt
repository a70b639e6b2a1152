/*
 * Hides the stitching progress overlay and then shows the oom_error string in a long toast.
 */
package com.jalnobex.panoramastitcher

import android.view.View
import android.widget.Toast

internal fun CameraFragment.stitchOomToast() {
    binding.stitchProgressOverlay.visibility = View.GONE
    Toast.makeText(requireContext(), R.string.oom_error, Toast.LENGTH_LONG).show()
}
