/*
 * Robolectric tests of the camera page that do not need a bound camera: the permission refusal,
 * the mode and column controls, the resume dialog, deleting and clearing photos, stitching,
 * saving, sharing, and the shake and turn indicators. Most tests begin from resumeSession, which
 * writes real JPEGs and restores them as a saved session, so stitching runs on known sizes. Work
 * that ends on other threads is awaited with waitFor on a toast, a dialog or the counter text. The
 * turn-the-phone tests recreate the activity mid-task and expect no throw on any thread.
 */
package com.jalnobex.panoramastitcher

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest : AppTest() {

    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun MainActivity.visible(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE
    private fun MainActivity.click(id: Int) = requireViewById<View>(id).performClick()
    /**
     * Each photo gets its own EXIF make, so p1.jpg carries "Make1", and a saved panorama's EXIF
     * shows which source it came from.
     */
    private fun photos(n: Int) = (1..n).map { photo("p$it.jpg", make = "Make$it") }

    @Test
    fun deniedPermissionShowsPermissionRequired() {
        val activity = startApp(grant = false).get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // -1 is PackageManager.PERMISSION_DENIED, given here for every requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        assertEquals(activity.getString(R.string.permission_required), toast())
    }

    @Test
    fun modeButtonsAndSliderDriveHintOverlaysAndGridControls() {
        val activity = startApp().get()
        assertEquals(activity.getString(R.string.hint_horizontal), activity.text(R.id.tvHint))
        // Horizontal mode shows only the left overlay and hides the column controls.
        assertTrue(activity.visible(R.id.overlayLeft) && !activity.visible(R.id.overlayTop) && !activity.visible(R.id.gridControls))

        activity.click(R.id.btnModeVertical)
        assertEquals(activity.getString(R.string.hint_vertical), activity.text(R.id.tvHint))
        // Vertical mode swaps the left overlay for the bottom one.
        assertTrue(!activity.visible(R.id.overlayLeft) && activity.visible(R.id.overlayBottom) && !activity.visible(R.id.gridControls))

        activity.click(R.id.btnModeGrid)
        assertEquals(activity.getString(R.string.hint_grid), activity.text(R.id.tvHint))
        // Grid mode shows the right and top overlays and the column controls.
        assertTrue(activity.visible(R.id.overlayRight) && activity.visible(R.id.overlayTop) && activity.visible(R.id.gridControls))
        // The label shows the slider value as a whole number, so 5f reads "5".
        activity.requireViewById<Slider>(R.id.sliderColumns).value = 5f
        assertEquals("5", activity.text(R.id.tvColumnsValue))
    }

    @Test
    fun resumeDialogRestoresTheSessionAndLocksTheMode() {
        // Three photos saved in GRID mode with 4 columns, then restored through the positive
        // button.
        val activity = resumeSession(photos(3), StitchMode.GRID, 4)
        assertEquals(listOf("1", "2", "3"), activity.requireViewById<RecyclerView>(R.id.rvThumbnails).texts(R.id.tvIndex))
        assertEquals(activity.getString(R.string.photos_count, 3), activity.text(R.id.tvCounter))
        // The saved mode is checked again, and the other mode buttons stay disabled because photos
        // exist.
        assertEquals(R.id.btnModeGrid, activity.requireViewById<com.google.android.material.button.MaterialButtonToggleGroup>(R.id.modeToggleGroup).checkedButtonId)
        assertEquals("4", activity.text(R.id.tvColumnsValue))
        assertFalse(activity.requireViewById<View>(R.id.btnModeHorizontal).isEnabled)
        assertTrue(activity.requireViewById<View>(R.id.btnStitch).isEnabled)
    }

    @Test
    fun resumeDialogNoDropsTheProject() {
        ProjectManager(app).saveProject(photos(2).map { it.absolutePath }, StitchMode.VERTICAL, 3)
        val activity = startApp().get()
        // button2 is the negative button, which deletes the saved project and starts with no
        // photos.
        dialog()!!.requireViewById<View>(android.R.id.button2).performClick()
        idle()
        assertNull(ProjectManager(app).loadProject())
        assertEquals(activity.getString(R.string.photos_count, 0), activity.text(R.id.tvCounter))
    }

    @Test
    fun deletingAPhotoRenumbersTheRestAndClearEmptiesTheList() {
        val activity = resumeSession(photos(3))
        val list = activity.requireViewById<RecyclerView>(R.id.rvThumbnails)
        list.getChildAt(0).requireViewById<View>(R.id.btnDelete).performClick()
        // The confirmation names the photo by its 1-based number, so row 0 asks about photo 1.
        assertEquals(activity.getString(R.string.delete_photo, 1), dialog()!!.requireViewById<TextView>(android.R.id.message).text.toString())
        dialog()!!.requireViewById<View>(android.R.id.button1).performClick()
        idle()
        // The two remaining photos are numbered again from 1.
        assertEquals(listOf("1", "2"), list.texts(R.id.tvIndex))
        assertEquals(activity.getString(R.string.photos_count, 2), activity.text(R.id.tvCounter))

        activity.click(R.id.btnClear)
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(activity.visible(R.id.ivGhost))
        // Clearing also deletes the saved project.
        assertNull(ProjectManager(app).loadProject())
    }

    @Test
    fun stitchNeedsTwoPhotos() {
        val activity = resumeSession(photos(1))
        assertFalse(activity.requireViewById<View>(R.id.btnStitch).isEnabled)
        // performClick calls the listener even on a disabled view, so this reaches the two-photo
        // check inside it.
        activity.click(R.id.btnStitch)
        assertEquals(activity.getString(R.string.min_photos_error), toast())
    }

    private fun stitchedSize(mode: StitchMode): Pair<Int, Int> {
        // The 2 columns matter only in GRID mode.
        val activity = resumeSession(photos(3), mode, 2)
        activity.click(R.id.btnStitch)
        waitFor { dialog() != null }
        // The progress overlay is gone by the time the preview dialog shows.
        assertFalse(activity.visible(R.id.stitchProgressOverlay))
        val bitmap = (dialog()!!.requireViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable).bitmap
        return bitmap.width to bitmap.height
    }

    // Three 400x300 photos, each overlapping the previous by 30% of its own size.
    @Test fun stitchHorizontalShowsThePreview() = assertEquals(400 + 280 + 280 to 300, stitchedSize(StitchMode.HORIZONTAL))
    /**
     * 70% of each 300-pixel height is new, so the heights are 300 + 210 + 210 = 720.
     */
    @Test fun stitchVerticalShowsThePreview() = assertEquals(400 to 300 + 210 + 210, stitchedSize(StitchMode.VERTICAL))
    // Two columns: a row of two (680 wide) over a row of one, the rows overlapping by 30%.
    @Test fun stitchGridShowsThePreview() = assertEquals(680 to 300 + 210, stitchedSize(StitchMode.GRID))

    private fun stitchPreview(): MainActivity {
        // Horizontal mode by default.
        val activity = resumeSession(photos(3))
        activity.click(R.id.btnStitch)
        waitFor { dialog() != null }
        return activity
    }

    @Test
    fun savePutsTheJpegWithExifIntoTheMediaStoreAndEndsTheSession() {
        val activity = stitchPreview()
        dialog()!!.requireViewById<View>(R.id.btnSave).performClick()
        // Saving finishes off the main thread, and the success toast marks its end.
        waitFor { toast() == activity.getString(R.string.success) }
        val columns = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH)
        // Every row in the store, and the test expects exactly one.
        activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("image/jpeg", it.getString(1))
            // The same folder GalleryFragment's query matches.
            assertEquals("Pictures/PanoramaStitcher/", it.getString(2))
            // The saved file carries the EXIF make of the first photo, p1.jpg.
            assertEquals("Make1", ExifInterface(it.getString(0)).getAttribute(ExifInterface.TAG_MAKE))
        }
        // A save ends the session: no photos remain and the saved project is deleted.
        assertEquals(activity.getString(R.string.photos_count, 0), activity.text(R.id.tvCounter))
        assertNull(ProjectManager(app).loadProject())
    }

    @Test
    fun turningThePhoneMidStitchCrashesNothing() {
        // The activity is recreated while the stitch is still running.
        resumeSession(photos(3)).click(R.id.btnStitch)
        assertEquals(emptyList<Throwable>(), crashesOf { rotate() })
    }

    @Test
    fun turningThePhoneMidSaveCrashesNothing() {
        stitchPreview()
        dialog()!!.requireViewById<View>(R.id.btnSave).performClick()
        // The activity is recreated while the save is still running.
        assertEquals(emptyList<Throwable>(), crashesOf { rotate() })
    }

    @Test
    fun discardClosesThePreviewAndKeepsThePhotos() {
        val activity = stitchPreview()
        dialog()!!.requireViewById<View>(R.id.btnDiscard).performClick()
        assertNull(dialog())
        // Discard only closes the preview, and all three photos stay.
        assertEquals(activity.getString(R.string.photos_count, 3), activity.text(R.id.tvCounter))
    }

    @Test
    fun shareStartsAChooserWithAFileProviderUri() {
        val activity = stitchPreview()
        dialog()!!.requireViewById<View>(R.id.btnShare).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is kept in chooser as
        // soon as it is non-null.
        waitFor { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the send intent in EXTRA_INTENT, and the image URI is in that inner
        // intent's EXTRA_STREAM.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // The authority is the package name plus ".fileprovider", a content URI rather than a file
        // path.
        assertEquals("${activity.packageName}.fileprovider", uri.authority)
    }

    @Test
    fun shakingShowsTheWarningAndRefusesAManualCapture() {
        val activity = startApp(sensors = listOf(Sensor.TYPE_ACCELEROMETER)).get()
        // A 12 m/s² reading is well above the 9.81 of a phone at rest.
        sendSensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 12f)
        assertTrue(activity.visible(R.id.tvShakeWarning))
        activity.click(R.id.btnCapture)
        // While the warning shows, a manual capture is refused with the same warning as a toast.
        assertEquals(activity.getString(R.string.shake_warning), toast())
    }

    @Test
    fun turningThePhoneWithAutoCaptureOnFillsTheGyroProgress() {
        val activity = startApp(sensors = listOf(Sensor.TYPE_ROTATION_VECTOR)).get()
        activity.click(R.id.btnAuto)
        assertEquals(activity.getString(R.string.auto_capture_active), activity.requireViewById<MaterialButton>(R.id.btnAuto).text.toString())
        assertTrue(activity.visible(R.id.gyroProgress))
        // Three readings turn the phone 25 degrees in all from where it started.
        for (degrees in listOf(0.0, 10.0, 25.0)) turnTo(degrees)
        assertEquals(100, activity.requireViewById<ProgressBar>(R.id.gyroProgress).progress)
        assertEquals(activity.getString(R.string.gyro_ready), activity.text(R.id.tvGyroStatus))
    }
}
