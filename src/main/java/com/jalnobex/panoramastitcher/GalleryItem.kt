package com.jalnobex.panoramastitcher

import android.net.Uri

/**
 * One saved panorama: its media store row id and content URI.
 */
data class GalleryItem(val id: Long, val uri: Uri)
