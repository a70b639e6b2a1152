/*
 * Opens a system chooser for the given share intent, titled with share_panorama_title.
 */
package com.jalnobex.panoramastitcher

import android.content.Intent

// ── Share chooser ────────────────────────────────────────────────

internal fun CameraFragment.sharePanoramaChooser(shareIntent: Intent) {
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_panorama_title)))
}
