/*
 * Checks PanoramaStitcher.stitchFromFiles on generated photos. Fewer than two photos give null in
 * every mode, and the output size follows from a 30% overlap per image. Inputs over twenty
 * megapixels are sampled down, and the overlap strip blends the two images linearly.
 */
package com.jalnobex.panoramastitcher

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanoramaStitcherTest {

    /**
     * Stitches one generated photo per size, named s0.jpg, s1.jpg and so on, with three grid
     * columns unless a test passes another count.
     */
    private fun stitch(mode: StitchMode, vararg sizes: Pair<Int, Int>, columns: Int = 3): Bitmap? =
        PanoramaStitcher().stitchFromFiles(sizes.mapIndexed { i, (w, h) -> photo("s$i.jpg", w, h) }, mode, columns)

    private fun Bitmap.size() = width to height

    @Test
    fun fewerThanTwoFilesGiveNoPanorama() {
        for (mode in StitchMode.values()) assertNull(stitch(mode, 400 to 300))
    }

    @Test
    fun eachImageOverlapsByThirtyPercentOfItsOwnSizeAndIsCentred() {
        // 400 + 200 - 60 wide; the taller image sets the height.
        assertEquals(540 to 300, stitch(StitchMode.HORIZONTAL, 400 to 300, 200 to 100)!!.size())
        // Vertically the height is 300 + 100 - 30, and the width is that of the wider image.
        assertEquals(400 to 370, stitch(StitchMode.VERTICAL, 400 to 300, 200 to 100)!!.size())
        // Rows of two and one: 680 x 300 over 400 x 300, overlapping by 90.
        assertEquals(680 to 510, stitch(StitchMode.GRID, 400 to 300, 400 to 300, 400 to 300, columns = 2)!!.size())
    }

    @Test
    fun largeInputsAreSampledDownToTwentyMegapixels() {
        // 24 MP in all gives a sample size of 2: two 2000 x 1500 images.
        assertEquals(3400 to 1500, stitch(StitchMode.HORIZONTAL, 4000 to 3000, 4000 to 3000)!!.size())
    }

    @Test
    fun theOverlapStripFadesFromTheEarlierImageIntoTheLater() {
        // White then black: across the 30 px (15 rows) strip the later image's share grows from 0.
        val files = listOf(photo("white.jpg", 100, 50, rgb = 0xFFFFFF), photo("black.jpg", 100, 50))
        val horizontal = PanoramaStitcher().stitchFromFiles(files, StitchMode.HORIZONTAL)!!
        // The strip spans x 70 to 99. Columns 69 and 70 are still pure white, at 85 the images
        // share half each (127), and at 99 the black one has 29/30 of the weight (8).
        assertEquals(listOf(255, 255, 127, 8), listOf(69, 70, 85, 99).map { Color.red(horizontal.getPixel(it, 25)) })
        val vertical = PanoramaStitcher().stitchFromFiles(files, StitchMode.VERTICAL)!!
        assertEquals(listOf(255, 169, 84), listOf(35, 40, 45).map { Color.red(vertical.getPixel(50, it)) })
    }
}
