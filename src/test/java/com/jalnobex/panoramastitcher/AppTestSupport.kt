/*
 * Shared helpers for the Robolectric tests. They start MainActivity with permissions and the test
 * media provider and camera installed, run the main looper's clock, send sensor readings, and read
 * back toasts, dialogs and list rows. Every activity startApp builds goes into a file-level list,
 * so AppTest can tear it down after each test and rotate can recreate the newest one. photo and
 * resumeSession write real JPEG files and a saved session, so a test can begin with photos already
 * taken.
 */
package com.jalnobex.panoramastitcher

import android.Manifest
import android.app.Dialog
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.jalnobex.panoramastitcher.stubs.FakeCamera
import com.jalnobex.panoramastitcher.stubs.MediaStoreProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.cos
import kotlin.math.sin
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/**
 * The application object Robolectric creates for the running test.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * Shared by all tests in the JVM. closeApp empties it after each test, and rotate reads its last
 * entry, so rotate needs an earlier startApp.
 */
private val started = mutableListOf<ActivityController<MainActivity>>()

/**
 * Test classes that start the app extend this: their activities end with the test, since AppCompat
 * keeps every living activity in a static list that outlasts it.
 */
abstract class AppTest {
    @After
    fun closeApp() {
        // runCatching lets one failing teardown leave the rest still torn down.
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
    }
}

/** Starts MainActivity as the start does: permissions granted, media store and camera stand-ins installed. */
fun startApp(grant: Boolean = true, sensors: List<Int> = emptyList()): ActivityController<MainActivity> {
    // READ_MEDIA_IMAGES is the permission GalleryFragment checks from API 33 on, and CAMERA is the
    // one the camera page asks for.
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    // Registered under the authority "media", the authority of MediaStore URIs, so the app's media
    // store queries, inserts and deletes reach MediaStoreProvider.
    Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    FakeCamera.install(app)
    // The sensors are added before the activity is built, so they already exist when the app looks
    // them up.
    for (type in sensors) shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type))
    // setup takes the activity through create, start, resume and visible. The idle afterwards lets
    // first layout and posted tasks run before the test goes on.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it); idle() }
}

fun sensorManager(): SensorManager = app.getSystemService(SensorManager::class.java)!!

fun sendSensor(type: Int, vararg values: Float) {
    // getDefaultSensor returns null, and !! throws, unless the type was passed in startApp's
    // sensors.
    val event: SensorEvent = SensorEventBuilder.newBuilder().setSensor(sensorManager().getDefaultSensor(type)!!).setValues(values).build()
    shadowOf(sensorManager()).sendSensorEventToListeners(event)
}

/** A rotation-vector reading for the phone turned by yaw degrees about its vertical axis, then pitch degrees. */
fun rotationVector(yaw: Double, pitch: Double = 0.0): FloatArray {
    // Both angles are halved because quaternion components use half the rotation angle.
    val (y, p) = Math.toRadians(yaw) / 2 to Math.toRadians(pitch) / 2
    // The values are ordered x, y, z, w and form the product of a yaw turn about z and a pitch
    // turn about x. Yaw 90 with pitch 0 gives (0, 0, 0.707, 0.707).
    return floatArrayOf((cos(y) * sin(p)).toFloat(), (sin(y) * sin(p)).toFloat(), (sin(y) * cos(p)).toFloat(), (cos(y) * cos(p)).toFloat())
}

fun turnTo(degrees: Double) = sendSensor(Sensor.TYPE_ROTATION_VECTOR, *rotationVector(degrees))

/** Lets the fake clock run, so layout passes and delayed tasks happen. */
fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Work on other threads (stitch, save, CameraX) ends on the main looper: idle until it has. */
fun waitFor(done: () -> Boolean) = FakeCamera.idleUntil { idle(); done() }

fun MainActivity.page(position: Int): View {
    // Passing false switches pages without a smooth-scroll animation, so one idle is enough for
    // the page to show.
    requireViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
    idle()
    // Looks the page up by the tag "f" plus its position, such as "f1" for position 1. !! throws
    // if that page's fragment was never created.
    return supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
}

/** A turn of the phone: the activity and its fragments are made anew. */
fun rotate() { started.last().recreate() }

/**
 * What block, the main looper or another thread threw: each would end the app on a phone. Work left
 * on other threads gets a second to end.
 */
fun crashesOf(block: () -> Unit): List<Throwable> {
    // Synchronized because the replaced handler adds from whichever thread crashed.
    val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    val handler = Thread.getDefaultUncaughtExceptionHandler()
    // Replaced only while block and its wait run. The finally puts the old handler back even if a
    // step throws.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    try {
        // A throw from block itself is caught here and added to the same list. The one-second
        // sleep gives background threads time to end, and the idle then runs whatever they posted
        // back to the main looper.
        runCatching { block(); Thread.sleep(1000); idle() }.exceptionOrNull()?.let { crashes.add(it) }
    } finally {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }
    return crashes.toList()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/**
 * Only the latest dialog, and only while it is showing, so a dismissed dialog reads as null.
 */
fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/**
 * Reads only attached children, that is the rows laid out on screen, not every item in the
 * adapter.
 */
fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).requireViewById<android.widget.TextView>(id).text.toString() }

/** A real JPEG photo of the given size and colour, with a camera make in its EXIF. */
fun photo(name: String, width: Int = 400, height: Int = 300, make: String = "TestMake", rgb: Int = 0): File {
    val file = File(app.cacheDir, name)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // Every pixel gets the same rgb, so the default 0 makes a black image.
    image.setRGB(0, 0, width, height, IntArray(width * height) { rgb }, 0, width)
    ImageIO.write(image, "jpg", file)
    // The EXIF is written into the already encoded file in place, after ImageIO wrote it.
    ExifInterface(file.absolutePath).apply { setAttribute(ExifInterface.TAG_MAKE, make); saveAttributes() }
    return file
}

/** A session of photos as ProjectManager saves it on pause, restored through the resume dialog. */
fun resumeSession(files: List<File>, mode: StitchMode = StitchMode.HORIZONTAL, columns: Int = 3): MainActivity {
    // columns matters only for GRID.
    ProjectManager(app).saveProject(files.map { it.absolutePath }, mode, columns)
    val activity = startApp().get()
    // button1 is the dialog's positive button, the one that restores the saved session.
    dialog()!!.requireViewById<View>(android.R.id.button1).performClick()
    idle()
    return activity
}
