package com.jalnobex.panoramastitcher

/**
 * Layout of a panorama. ProjectManager stores it by name.
 */
enum class StitchMode { HORIZONTAL, VERTICAL, GRID }
