// The start: the host's part only. It launches MainActivity in Robolectric (the host) as a phone would,
// with the camera and image permissions granted and the stand-ins of stubs/ installed, and prints the
// texts that the first screen shows. Run: mvn -B -q test -Dtest=AppStart
package com.jalnobex.panoramastitcher.stubs

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnobex.panoramastitcher.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        FakeCamera.install(app)
        // The start sets the stored language, so the system relaunches the activity: print the one on screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        FakeCamera.idleUntil { FakeCamera.repeatingRequest != null }
        println("PanoramaStitcher started; the first screen shows:")
        printTexts(controller.get().window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
