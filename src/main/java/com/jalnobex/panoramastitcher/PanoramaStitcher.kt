/*
 * Builds one stitched bitmap from image files, placed side by side, stacked, or in a grid, with
 * each pair of neighbours overlapping by 30 percent and cross-faded. stitchFromFiles picks one
 * sample size for all inputs from their combined pixel count. Each layout then makes two passes.
 * The first sizes the canvas from bounds-only decodes with EXIF turns applied. The second loads,
 * orients, draws and recycles the images one at a time. The measured and loaded sizes must agree,
 * because the canvas size and the running offset follow the same overlap arithmetic. Grid mode
 * joins each row horizontally and then blends the row bitmaps vertically.
 */
package com.jalnobex.panoramastitcher

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import androidx.exifinterface.media.ExifInterface
import java.io.File

class PanoramaStitcher {

    companion object {
        /**
         * Share of each later image's width (horizontal) or height (vertical) laid over the image
         * before it, capped at what has been placed so far; a 1000-pixel wide image overlaps its
         * predecessor by 300 pixels.
         */
        private const val OVERLAP_FRACTION = 0.30f
    }

    /**
     * Wrapper method: Handles sample size calculation, file loading, orientation, and stitching automatically.
     * The inputs are downsampled so the stitched result stays within a bounded pixel count.
     */
    fun stitchFromFiles(
        files: List<File>,
        mode: StitchMode,
        gridColumns: Int = 3,
        onProgress: ((Int, Int) -> Unit)? = null
    ): Bitmap? {

        // Memory-safe downsample size for the preview
        val sampleSize = calculateSampleSize(files)

        // Stitch according to the selected mode
        return when (mode) {
            // Every branch returns null for fewer than two files, though the sample size has
            // already been read from all of them by then.
            StitchMode.HORIZONTAL -> stitchHorizontalFromFiles(files, sampleSize, onProgress)
            StitchMode.VERTICAL -> stitchVerticalFromFiles(files, sampleSize, onProgress)
            StitchMode.GRID -> stitchGridFromFiles(files, gridColumns, sampleSize, onProgress)
        }
    }

    private fun stitchHorizontalFromFiles(files: List<File>, sampleSize: Int, onProgress: ((Int, Int) -> Unit)?): Bitmap? {
        if (files.size < 2) return null
        return blendHorizontalFiles(files, sampleSize, onProgress)
    }

    private fun stitchVerticalFromFiles(files: List<File>, sampleSize: Int, onProgress: ((Int, Int) -> Unit)?): Bitmap? {
        if (files.size < 2) return null
        return blendVerticalFiles(files, sampleSize, onProgress)
    }

    /**
     * The first pass sums heights minus each later image's overlap and keeps the widest width;
     * three 1000-tall images give 1000 + 700 + 700 = 2400. The second pass draws each image
     * centered horizontally, blending its top strip into the bottom of what is already placed.
     */
    private fun blendVerticalFiles(files: List<File>, sampleSize: Int, onProgress: ((Int, Int) -> Unit)? = null): Bitmap {
        val dims = files.map { getRotatedDimensions(it, sampleSize) }
        var maxW = 0; var totalH = 0
        dims.forEachIndexed { i, (w, h) ->
            if (i == 0) totalH = h else totalH += h - (h * OVERLAP_FRACTION).toInt().coerceAtMost(totalH)
            if (w > maxW) maxW = w
        }
        // A non-positive width or height would make createBitmap throw, so a 1x1 bitmap is
        // returned instead.
        if (maxW <= 0 || totalH <= 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        val res = Bitmap.createBitmap(maxW, totalH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(res)
        var currentY = 0

        files.forEachIndexed { i, file ->
            onProgress?.invoke(i + 1, files.size)
            val bmp = loadSampledBitmap(file, sampleSize)

            val x = ((maxW - bmp.width) / 2f).coerceAtLeast(0f)

            if (i > 0) {
                // Capped at currentY so the strip never starts above the canvas top; strips of 5
                // pixels or fewer are drawn without blending.
                val overlap = (bmp.height * OVERLAP_FRACTION).toInt().coerceAtMost(currentY)
                if (overlap > 5) {
                    val overlapStart = currentY - overlap
                    blendVerticalOverlap(canvas, res, bmp, x.toInt(), overlapStart, overlap)
                    // With currentY at 1000 and a 1000-tall image, overlap 300 gives overlapStart
                    // 700, so the next image starts at 1700, matching the first pass.
                    currentY = overlapStart + bmp.height
                } else {
                    canvas.drawBitmap(bmp, x, currentY.toFloat(), null)
                    currentY += bmp.height
                }
            } else {
                canvas.drawBitmap(bmp, x, currentY.toFloat(), null)
                currentY += bmp.height
            }
            bmp.recycle() // Free memory immediately
        }
        return res
    }

    // Stitches each row horizontally, then blends the rows vertically
    private fun stitchGridFromFiles(files: List<File>, columns: Int, sampleSize: Int, onProgress: ((Int, Int) -> Unit)?): Bitmap? {
        if (files.size < 2) return null
        // Ceiling division: 7 files in 3 columns give 3 rows, the last holding one file. columns
        // must be at least 1.
        val totalRows = (files.size + columns - 1) / columns
        val rowBitmaps = mutableListOf<Bitmap>()
        // Progress covers every file load plus one step per row in the vertical pass
        val totalPhases = files.size + totalRows
        // With 7 files in 3 rows, the counter runs from 1 to 10 across all rows and the final
        // vertical pass.
        var progressCounter = 0

        try {
            for (r in 0 until totalRows) {
                val start = r * columns
                val end = minOf(start + columns, files.size)
                val rowFiles = files.subList(start, end)

                // The row's own per-file index is ignored; each call just ticks the shared
                // counter.
                val rowBmp = blendHorizontalFiles(rowFiles, sampleSize) { _, _ ->
                    progressCounter++
                    onProgress?.invoke(progressCounter, totalPhases)
                }
                rowBitmaps.add(rowBmp)
            }
            // blendVerticalBitmaps recycles each row bitmap after drawing it, so rowBitmaps is not
            // usable once this returns.
            return blendVerticalBitmaps(rowBitmaps) { _, _ ->
                progressCounter++
                onProgress?.invoke(progressCounter, totalPhases)
            }
        } catch (e: Exception) {
            // Free the row bitmaps before propagating the failure
            rowBitmaps.forEach { it.recycle() }
            throw e
        }
    }

    /**
     * Same two-pass scheme as blendVerticalFiles along the x axis: widths are summed minus each
     * later image's overlap, and the tallest height sets the canvas height.
     */
    private fun blendHorizontalFiles(files: List<File>, sampleSize: Int, onProgress: ((Int, Int) -> Unit)? = null): Bitmap {
        val dims = files.map { getRotatedDimensions(it, sampleSize) }
        var totalW = 0; var maxH = 0
        dims.forEachIndexed { i, (w, h) ->
            if (i == 0) totalW = w else totalW += w - (w * OVERLAP_FRACTION).toInt().coerceAtMost(totalW)
            if (h > maxH) maxH = h
        }
        if (totalW <= 0 || maxH <= 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        val res = Bitmap.createBitmap(totalW, maxH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(res)
        var currentX = 0

        files.forEachIndexed { i, file ->
            onProgress?.invoke(i + 1, files.size)
            val bmp = loadSampledBitmap(file, sampleSize)

            // Center vertically
            val y = ((maxH - bmp.height) / 2f).coerceAtLeast(0f)

            if (i > 0) {
                // Capped at currentX so the blend strip never starts left of the canvas edge.
                val overlap = (bmp.width * OVERLAP_FRACTION).toInt().coerceAtMost(currentX)
                if (overlap > 5) {
                    val overlapStart = currentX - overlap
                    blendOverlap(canvas, res, bmp, overlapStart, y.toInt(), overlap)
                    // currentX moves back to the strip start, and the shared += below lands it on
                    // the new right edge; for example 700 + 1000 = 1700.
                    currentX = overlapStart
                } else {
                    // Overlaps of 5 pixels or fewer are drawn without blending.
                    canvas.drawBitmap(bmp, currentX.toFloat(), y, null)
                }
            } else {
                canvas.drawBitmap(bmp, currentX.toFloat(), y, null)
            }
            currentX += bmp.width
            bmp.recycle() // Free memory immediately
        }
        return res
    }

    /**
     * Vertical layout of bitmaps already in memory, with the same arithmetic as
     * blendVerticalFiles; it takes ownership of its inputs and recycles each one once it is drawn.
     */
    private fun blendVerticalBitmaps(bitmaps: List<Bitmap>, onProgress: ((Int, Int) -> Unit)? = null): Bitmap {
        var maxW = 0
        var totalH = 0
        bitmaps.forEachIndexed { i, bmp ->
            if (i == 0) totalH = bmp.height else totalH += bmp.height - (bmp.height * OVERLAP_FRACTION).toInt().coerceAtMost(totalH)
            if (bmp.width > maxW) maxW = bmp.width
        }
        if (maxW <= 0 || totalH <= 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        val res = Bitmap.createBitmap(maxW, totalH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(res)
        var currentY = 0

        bitmaps.forEachIndexed { i, bmp ->
            onProgress?.invoke(i + 1, bitmaps.size)
            val x = ((maxW - bmp.width) / 2f).coerceAtLeast(0f)

            if (i > 0) {
                val overlap = (bmp.height * OVERLAP_FRACTION).toInt().coerceAtMost(currentY)
                if (overlap > 5) {
                    val overlapStart = currentY - overlap
                    blendVerticalOverlap(canvas, res, bmp, x.toInt(), overlapStart, overlap)
                    currentY = overlapStart + bmp.height
                } else {
                    canvas.drawBitmap(bmp, x, currentY.toFloat(), null)
                    currentY += bmp.height
                }
            } else {
                canvas.drawBitmap(bmp, x, currentY.toFloat(), null)
                currentY += bmp.height
            }
            bmp.recycle() // Free memory immediately!
        }
        return res
    }

    /**
     * First draws src's columns right of the overlap unchanged. Then, row by row, it mixes src's
     * leftmost overlap columns with the pixels already in dest, weighting src by x / overlap, so
     * the seam fades from dest to src; with overlap 300, column 150 is an even mix.
     */
    private fun blendOverlap(canvas: Canvas, dest: Bitmap, src: Bitmap, destX: Int, destY: Int, overlap: Int) {
        if (src.width - overlap > 0) {
            canvas.drawBitmap(src, Rect(overlap, 0, src.width, src.height),
                Rect(destX + overlap, destY, destX + src.width, destY + src.height), null)
        }

        val srcRow = IntArray(overlap)
        val destRow = IntArray(overlap)
        // Limited to dest's bottom edge so getPixels and setPixels stay in bounds when src reaches
        // below the canvas.
        val rows = minOf(src.height, dest.height - destY)

        for (y in 0 until rows) {
            src.getPixels(srcRow, 0, overlap, 0, y, overlap, 1)
            dest.getPixels(destRow, 0, overlap, destX, destY + y, overlap, 1)
            for (x in 0 until overlap) {
                val ratio = x.toFloat() / overlap
                val s = srcRow[x]
                val d = destRow[x]
                // Color.rgb sets alpha to full, so blended pixels come out opaque.
                destRow[x] = Color.rgb(
                    ((Color.red(s) * ratio) + (Color.red(d) * (1 - ratio))).toInt(),
                    ((Color.green(s) * ratio) + (Color.green(d) * (1 - ratio))).toInt(),
                    ((Color.blue(s) * ratio) + (Color.blue(d) * (1 - ratio))).toInt()
                )
            }
            dest.setPixels(destRow, 0, overlap, destX, destY + y, overlap, 1)
        }
    }

    /**
     * Vertical counterpart of blendOverlap: it draws src's rows below the overlap unchanged, then
     * blends each of the top overlap rows with one weight per row, y / overlap, fading from dest
     * at the strip top to src at its bottom.
     */
    private fun blendVerticalOverlap(canvas: Canvas, dest: Bitmap, src: Bitmap, destX: Int, destY: Int, overlap: Int) {
        if (src.height - overlap > 0) {
            canvas.drawBitmap(src, Rect(0, overlap, src.width, src.height),
                Rect(destX, destY + overlap, destX + src.width, destY + src.height), null)
        }

        val srcRow = IntArray(src.width)
        val destRow = IntArray(src.width)

        for (y in 0 until overlap) {
            val ratio = y.toFloat() / overlap
            src.getPixels(srcRow, 0, src.width, 0, y, src.width, 1)
            dest.getPixels(destRow, 0, src.width, destX, destY + y, src.width, 1)
            for (x in 0 until minOf(src.width, dest.width - destX)) {
                val s = srcRow[x]
                val d = destRow[x]
                destRow[x] = Color.rgb(
                    ((Color.red(s) * ratio) + (Color.red(d) * (1 - ratio))).toInt(),
                    ((Color.green(s) * ratio) + (Color.green(d) * (1 - ratio))).toInt(),
                    ((Color.blue(s) * ratio) + (Color.blue(d) * (1 - ratio))).toInt()
                )
            }
            dest.setPixels(destRow, 0, src.width, destX, destY + y, src.width, 1)
        }
    }

    /**
     * Reads only the bounds of each file and sums their pixel counts. Above the target, it returns
     * the ceiling of the square root of the excess ratio, because a sample size divides both
     * sides.
     */
    private fun calculateSampleSize(files: List<File>): Int {
        var totalPixels = 0L
        for (file in files) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            totalPixels += (options.outWidth.toLong() * options.outHeight.toLong())
        }

        // Target 20M pixels max for preview to prevent OOM crashes
        val targetPixels = 20_000_000L
        if (totalPixels > targetPixels) {
            // Four 12M-pixel files total 48M; 48 / 20 = 2.4, its square root is about 1.55, and
            // the ceiling gives 2, which quarters the pixel count to 12M.
            val ratio = Math.ceil(Math.sqrt(totalPixels / targetPixels.toDouble()))
            return ratio.toInt().coerceAtLeast(1)
        }
        return 1
    }

    /**
     * Decodes bounds only, with the same inSampleSize that loadSampledBitmap uses, so the measured
     * size matches the loaded bitmap. If EXIF cannot be read, the stored size is returned.
     */
    private fun getRotatedDimensions(file: File, sampleSize: Int): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            inSampleSize = sampleSize
        }
        BitmapFactory.decodeFile(file.absolutePath, options)
        return try {
            val exif = ExifInterface(file.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Pair(options.outHeight, options.outWidth) // Swap dimensions for 90/270 degree rotations
            } else {
                Pair(options.outWidth, options.outHeight)
            }
        } catch (e: Exception) {
            Pair(options.outWidth, options.outHeight)
        }
    }

    private fun loadSampledBitmap(file: File, sampleSize: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // A file that fails to decode becomes a 1x1 transparent bitmap so the layout still
        // proceeds.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        // Apply the EXIF orientation stored in the file
        return try {
            val exif = ExifInterface(file.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Other orientation values, such as the mirrored ones, leave the bitmap unturned,
            // matching getRotatedDimensions, which swaps sides only for 90 and 270.
            val rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            if (rotation != 0) rotateBitmap(bitmap, rotation.toFloat()) else bitmap
        } catch (e: Exception) { bitmap }
    }

    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        // A 90 or 270 degree turn swaps width and height of the returned bitmap. The unturned one
        // is recycled once the turned copy exists.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            .also { if (it !== bitmap) bitmap.recycle() }
    }
}
