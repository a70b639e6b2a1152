/*
 * Robolectric tests of the camera page features that need a bound camera: numbered captures, auto
 * capture from rotation readings, the exposure lock in the repeating request, and the info page
 * built from the camera list. Tests that need the camera wait until FakeCamera has a repeating
 * request, which marks the preview as running. They then poll on-screen text, because capture and
 * saving end on other threads.
 */
package com.jalnobex.panoramastitcher

import android.content.Intent
import android.hardware.Sensor
import android.hardware.camera2.CaptureRequest
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.jalnobex.panoramastitcher.stubs.FakeCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The jobs that need the camera device, on the camera stand-in of stubs/. */
@RunWith(RobolectricTestRunner::class)
class CameraDeviceTest : AppTest() {

    /**
     * A non-null repeating request shows the preview session has started, so a capture after this
     * has a camera to use.
     */
    private fun startBound(sensors: List<Int> = emptyList()): MainActivity =
        startApp(sensors = sensors).get().also { waitFor { FakeCamera.repeatingRequest != null } }

    private fun MainActivity.counter() = requireViewById<TextView>(R.id.tvCounter).text.toString()

    @Test
    fun theCaptureButtonTakesNumberedPhotos() {
        val activity = startBound()
        activity.requireViewById<View>(R.id.btnCapture).performClick()
        // The counter text is what the wait checks, because a capture finishes off the main
        // thread.
        waitFor { activity.counter() == activity.getString(R.string.photos_count, 1) }
        idle()
        assertEquals(listOf("1"), activity.requireViewById<RecyclerView>(R.id.rvThumbnails).texts(R.id.tvIndex))
        // After the first photo the ghost overlay and the direction arrow appear.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ivGhost).visibility)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ivDirectionArrow).visibility)
        // One photo is too few to stitch.
        assertFalse(activity.requireViewById<View>(R.id.btnStitch).isEnabled)

        activity.requireViewById<View>(R.id.btnCapture).performClick()
        waitFor { activity.counter() == activity.getString(R.string.photos_count, 2) }
        assertTrue(activity.requireViewById<View>(R.id.btnStitch).isEnabled)
        // Once photos exist the mode buttons are disabled, so the layout cannot change
        // mid-session.
        assertFalse(activity.requireViewById<View>(R.id.btnModeVertical).isEnabled)
    }

    @Test
    fun turningThePhoneRightAfterACaptureCrashesNothing() {
        startBound().requireViewById<View>(R.id.btnCapture).performClick()
        // The activity is recreated while the capture may still be running. crashesOf gathers
        // throws from the main looper and from other threads.
        assertEquals(emptyList<Throwable>(), crashesOf { rotate() })
    }

    @Test
    fun autoCaptureTakesAPhotoWhenTheTurnHolds() {
        val activity = startBound(listOf(Sensor.TYPE_ROTATION_VECTOR))
        activity.requireViewById<View>(R.id.btnAuto).performClick()
        // The first reading at 0 degrees sets the start, and the next turns the phone 21 degrees
        // from it.
        turnTo(0.0)
        turnTo(21.0)
        waitFor { activity.counter() == activity.getString(R.string.photos_count, 1) }
        // showedToast checks every toast shown, not only the latest.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.gyro_captured)))
    }

    @Test
    fun theAeLockTogglesTheCameraRequest() {
        val activity = startBound()
        val label = activity.requireViewById<TextView>(R.id.tvAeLock)
        label.performClick()
        // The request is rebuilt off the main thread, so the test waits for the flag rather than
        // reading it at once.
        waitFor { FakeCamera.repeatingRequest?.get(CaptureRequest.CONTROL_AE_LOCK) == true }
        assertEquals(activity.getString(R.string.ae_locked), label.text.toString())
        assertEquals(activity.getColor(R.color.ae_lock_green), label.currentTextColor)
        assertEquals(activity.getString(R.string.ae_locked_toast), toast())

        label.performClick()
        // A second click clears the lock and restores the label.
        waitFor { FakeCamera.repeatingRequest?.get(CaptureRequest.CONTROL_AE_LOCK) == false }
        assertEquals(activity.getString(R.string.lock_ae), label.text.toString())
    }

    @Test
    fun theInfoPageListsTheSystemEachCameraAndTheDeveloperLink() {
        val activity = startApp().get()
        val cards = activity.page(3).requireViewById<LinearLayout>(R.id.infoContainer).children.toList()
        // Each card is a LinearLayout of TextViews, and its texts are joined with newlines for the
        // prefix and substring checks.
        val texts = cards.map { card -> (card as LinearLayout).children.joinToString("\n") { (it as TextView).text } }
        // Four cards: the system card, one per camera of the two FakeCamera lists, and the
        // developer link.
        assertEquals(4, cards.size)
        assertTrue(texts[0].startsWith(activity.getString(R.string.info_section_system)))
        assertTrue(texts[1].startsWith(activity.getString(R.string.info_camera_chip_title, "0", activity.getString(R.string.info_facing_back))))
        // These size and range strings must appear in camera 0's card.
        assertTrue("4000 x 3000" in texts[1] && "100 - 3200" in texts[1])
        assertTrue(texts[2].startsWith(activity.getString(R.string.info_camera_chip_title, "1", activity.getString(R.string.info_facing_front))))
        cards[3].performClick()
        // Clicking the last card starts an ACTION_VIEW intent for the developer URL.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.developer_url), intent.dataString)
    }
}
