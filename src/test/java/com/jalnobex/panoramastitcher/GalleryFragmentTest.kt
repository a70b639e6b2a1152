/*
 * Robolectric tests of the gallery page. Panoramas are made the way a user would make them: a
 * restored two-photo session is stitched and saved from the camera page, so the rows come from the
 * media store provider and are not inserted by hand. The gallery is shown as pager page 1, and its
 * onResume lists what is saved.
 */
package com.jalnobex.panoramastitcher

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest : AppTest() {

    /** Two panoramas saved through the camera page's preview, each from a session of its own. */
    private fun saveTwoPanoramas(): MainActivity {
        lateinit var activity: MainActivity
        for (session in 1..2) {
            // File names differ per session, so the second session does not overwrite the first
            // one's photos.
            activity = resumeSession((1..2).map { photo("s${session}_$it.jpg") })
            activity.requireViewById<View>(R.id.btnStitch).performClick()
            waitFor { dialog() != null }
            dialog()!!.requireViewById<View>(R.id.btnSave).performClick()
            // A save ends the session.
            waitFor { activity.requireViewById<TextView>(R.id.tvCounter).text == activity.getString(R.string.photos_count, 0) }
        }
        return activity
    }

    private fun MainActivity.galleryList() = page(1).requireViewById<RecyclerView>(R.id.galleryRecyclerView)
    private fun RecyclerView.ids() = (adapter as GalleryAdapter).currentList.map { it.id }

    @Test
    fun savedPanoramasAreListedNewestFirst() {
        // The test expects save order to give row ids 1 and 2. Newest first means 2 before 1, even
        // when both saves share a DATE_ADDED second.
        assertEquals(listOf(2L, 1L), saveTwoPanoramas().galleryList().ids())
    }

    @Test
    fun aTapShowsThePanoramaFullScreen() {
        val list = saveTwoPanoramas().galleryList()
        list.getChildAt(0).performClick()
        val window = dialog()!!.window!!
        // showFullScreen sets no window flags itself, so this flag must come from the dialog's
        // theme.
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun aLongPressAsksThenDeletesOrKeeps() {
        val activity = saveTwoPanoramas()
        val list = activity.galleryList()
        list.getChildAt(0).performLongClick()
        assertEquals(activity.getString(R.string.gallery_delete_title), dialog()!!.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // Cancel has no listener, so the dialog only closes and the list stays as it was.
        dialog()!!.requireViewById<View>(android.R.id.button2).performClick()
        assertEquals(listOf(2L, 1L), list.ids())

        list.getChildAt(0).performLongClick()
        // Delete removes the first row, id 2, and deletePanorama reloads the list.
        dialog()!!.requireViewById<View>(android.R.id.button1).performClick()
        // The adapter compares the new list with the old one on a thread of its own.
        waitFor { list.ids() == listOf(1L) }
    }

    @Test
    fun withNothingSavedTheEmptyTextShows() {
        // Nothing is saved and the permission is granted, so the store returns no rows.
        val page = startApp().get().page(1)
        val empty = page.requireViewById<TextView>(R.id.emptyStateText)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(page.context.getString(R.string.gallery_empty), empty.text.toString())
    }

    @Test
    fun withoutThePermissionItsTextShows() {
        val page = startApp(grant = false).get().page(1)
        val empty = page.requireViewById<TextView>(R.id.emptyStateText)
        assertEquals(page.context.getString(R.string.gallery_permission_required), empty.text.toString())
        // Without the permission loadPanoramas hands the adapter an empty list before it queries
        // anything.
        assertFalse((page.requireViewById<RecyclerView>(R.id.galleryRecyclerView).adapter!!.itemCount) > 0)
    }
}
