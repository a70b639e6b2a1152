/*
 * Saved project state; mode maps the stored name back to a StitchMode, falling back to HORIZONTAL
 * for unknown names.
 */
package com.jalnobex.panoramastitcher

data class ProjectData(
    val files: List<String>,
    val modeName: String,
    val gridColumns: Int
) {
    val mode get() = try {
        StitchMode.valueOf(modeName)
    } catch (e: Exception) {
        StitchMode.HORIZONTAL
    }
}
