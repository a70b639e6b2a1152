/*
 * Shows the save_failed string as a short toast from the fragment's context.
 */
package com.jalnobex.panoramastitcher

import android.widget.Toast

internal fun CameraFragment.savePanoramaFailureToast() {
    Toast.makeText(requireContext(), R.string.save_failed, Toast.LENGTH_SHORT).show()
}
