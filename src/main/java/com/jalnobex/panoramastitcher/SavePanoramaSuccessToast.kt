/*
 * Shows the success string as a long toast, using the fragment's context.
 */
package com.jalnobex.panoramastitcher

import android.widget.Toast

// ── Save result toasts ────────────────────────────────────────────

internal fun CameraFragment.savePanoramaSuccessToast() {
    Toast.makeText(requireContext(), getString(R.string.success), Toast.LENGTH_LONG).show()
}
