/*
 * Exercises MainActivity under Robolectric through the AppTest helpers. The view pager and the
 * bottom bar must each have four entries and follow one another, and the app must open in German
 * when nothing is stored. Picking dark mode or English on the settings page must be written to the
 * "PanoramaStitcher" preferences and still apply after a restart. startInNewProcess simulates that
 * restart by closing the app and resetting AppCompat's process-wide night mode, so whatever the
 * next start shows can come only from what was stored.
 */
package com.jalnobex.panoramastitcher

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * The camera item's title follows the app's language, so it serves as the language probe:
     * "Kamera" in German, "Camera" in English.
     */
    private fun MainActivity.cameraTitle() = requireViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.nav_camera).title.toString()

    @Test
    fun fourPagesAndTheBottomBarStayInStep() {
        val activity = startApp().get()
        val pager = activity.requireViewById<ViewPager2>(R.id.viewPager)
        val bar = activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(4, bar.menu.size())

        // Checks both directions: a bar click moves the pager (settings is page 2), and setting
        // the pager's page selects the matching bar item (3 is info, 1 is gallery).
        bar.requireViewById<View>(R.id.nav_settings).performClick()
        idle()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 3
        idle()
        assertEquals(R.id.nav_info, bar.selectedItemId)
        pager.currentItem = 1
        idle()
        assertEquals(R.id.nav_gallery, bar.selectedItemId)
    }

    @Test
    fun withNothingStoredTheAppStartsInGerman() {
        assertEquals("Kamera", startApp().get().cameraTitle())
    }

    @Test
    fun choosingDarkStoresItAndTheNextStartIsDark() {
        val controller = startApp()
        // Page 2 is the settings page, which holds the theme radio buttons.
        controller.get().page(2).requireViewById<View>(R.id.radioDark).performClick()
        idle()
        val prefs = app.getSharedPreferences("PanoramaStitcher", Context.MODE_PRIVATE)
        // A missing key gives -1, which differs from MODE_NIGHT_YES, so this fails unless the
        // choice was really stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("theme_mode", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        prefs.edit().putString("app_language", "en").commit()
        val next = startInNewProcess()
        // Only the night bits of uiMode are compared, because the rest of the field carries the UI
        // type.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun choosingEnglishShowsEnglishAndTheNextStartKeepsIt() {
        val controller = startApp()
        controller.get().page(2).requireViewById<View>(R.id.langEn).performClick()
        idle()
        assertEquals("en", app.getSharedPreferences("PanoramaStitcher", Context.MODE_PRIVATE).getString("app_language", null))
        assertEquals("Camera", controller.get().cameraTitle())
        assertEquals("Camera", startInNewProcess().cameraTitle())
    }

    /** The next start as a new process makes it: no activity left and AppCompat's static night mode at its default. */
    private fun startInNewProcess(): MainActivity {
        closeApp()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        return startApp().get()
    }
}
