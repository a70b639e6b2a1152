// Stand-in for a phone's camera device, which Robolectric lacks. FakeCamera.install() registers a back
// and a front camera with the host's camera service; the shadows below (listed in robolectric.properties)
// give CameraX a preview surface, a capture session that answers every request, and still captures whose
// JPEG is a plain grey picture of the requested size made here.
package com.jalnobex.panoramastitcher.stubs

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraMetadataNative
import android.hardware.camera2.impl.PhysicalCaptureResultInfo
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SizeF
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.camera.lifecycle.ProcessCameraProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers

object FakeCamera {
    /** The repeating (preview) request last set on the session, with the options CameraX put in it. */
    @Volatile var repeatingRequest: CaptureRequest? = null
    private val timestamp = AtomicLong(1_000_000L)
    /** The JPEG of the still frame last put into an ImageReader. */
    @Volatile internal var jpeg = ByteArray(0)
        private set

    /**
     * Once a run (the host resets its camera service between tests). CameraX's provider is a process
     * singleton that keeps the cameras it found first, so one left from an earlier run is shut down
     * before the cameras are registered.
     */
    fun install(context: Context) {
        val cameraManager = context.getSystemService(CameraManager::class.java)!!
        if (cameraManager.cameraIdList.isNotEmpty()) return
        val provider = ProcessCameraProvider.getInstance(context)
        idleUntil { provider.isDone }
        val shutdown = provider.get().shutdownAsync()
        idleUntil { shutdown.isDone }
        repeatingRequest = null
        shadowOf(cameraManager).addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, Size(4000, 3000), SizeF(6.4f, 4.8f), 4.7f, 1.8f))
        shadowOf(cameraManager).addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, Size(3264, 2448), SizeF(4.8f, 3.6f), 2.9f, 2.2f))
    }

    /** Runs the main looper, and gives CameraX's own threads time, until done() holds (10 s at most). */
    fun idleUntil(done: () -> Boolean) {
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("camera stand-in: timed out")
    }

    private fun characteristics(facing: Int, pixels: Size, physical: SizeF, focalLength: Float, aperture: Float): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        // Stream formats are the HAL's own: JPEG goes as BLOB (0x21), the preview as PRIVATE (no format).
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            for (size in listOf(Size(1920, 1080), Size(640, 480), Size(320, 240))) {
                addOutputSize(0x21, size).addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(size)
            }
        }.build()
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, pixels.width, pixels.height))
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, pixels)
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, physical)
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(100, 3200))
        shadow.set(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT, CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB)
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalLength))
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, floatArrayOf(aperture))
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false)
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_ON))
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO))
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-6, 6))
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 3))
        shadow.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true)
        return characteristics
    }

    /**
     * Answers one request: a still capture first puts a JPEG frame into each ImageReader it targets,
     * then every request gets its result, stamped with the frame's time so CameraX pairs the two.
     */
    internal fun answer(session: CameraCaptureSession, request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, executor: Executor, still: Boolean) {
        var time = timestamp.incrementAndGet()
        if (still) {
            for (target in request.targets) {
                // ImageReader's surface under Robolectric is its shadow's inner FakeSurface.
                val reader = runCatching { ReflectionHelpers.getField<ShadowImageReader>(target, "this\$0") }.getOrNull() ?: continue
                val imageReader = ReflectionHelpers.getField<ImageReader>(reader, "imageReader")
                jpeg = plainJpeg(imageReader.width, imageReader.height)
                target.unlockCanvasAndPost(target.lockCanvas(null))
                time = ReflectionHelpers.getField<AtomicLong>(reader, "imageCount").get()
            }
        }
        executor.execute {
            callback?.onCaptureStarted(session, request, time, time)
            val result = TotalCaptureResult("0", CameraMetadataNative(), request, 0, time, ArrayList<CaptureResult>(), 0, arrayOf<PhysicalCaptureResultInfo>())
            // The metadata handed to the constructor is lost under Robolectric; the values go into
            // the result's own.
            val metadata = ReflectionHelpers.getField<CameraMetadataNative>(result, "mResults")
            metadata.set(CaptureResult.SENSOR_TIMESTAMP, time)
            // Auto-exposure, focus and white balance always report converged or focused states,
            // whatever the request; a real camera reports them as they change.
            metadata.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
            metadata.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
            metadata.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
            request.get(CaptureRequest.CONTROL_AE_LOCK)?.let { metadata.set(CaptureResult.CONTROL_AE_LOCK, it) }
            callback?.onCaptureCompleted(session, request, result)
            // onCaptureSequenceCompleted always gets sequence id 0 and the timestamp as the last
            // frame number, whereas a real session passes the id that the capture call returned.
            callback?.onCaptureSequenceCompleted(session, 0, time)
        }
    }

    private fun plainJpeg(width: Int, height: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color.GRAY
        graphics.fillRect(0, 0, width, height)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }
}

/**
 * With a null handler the callbacks run at once on the calling thread, whereas the camera2 API
 * with a null handler posts them to the calling thread's looper.
 */
private fun Handler?.executor(): Executor = this?.let { handler -> Executor { handler.post(it) } } ?: Executor { it.run() }

/** Robolectric's session never calls back: this one answers each request as the camera would. */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class ShadowFakeCaptureSession {
    @RealObject lateinit var session: CameraCaptureSessionImpl

    /**
     * Every request is answered once, at submission, a repeating one included; a real session
     * keeps producing frames for a repeating request until stopRepeating.
     */
    private fun submit(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, executor: Executor, repeating: Boolean): Int {
        for (request in requests) {
            if (repeating) FakeCamera.repeatingRequest = request
            FakeCamera.answer(session, request, callback, executor, !repeating)
        }
        return sequence.incrementAndGet().toInt()
    }

    @Implementation protected fun setRepeatingRequest(r: CaptureRequest, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = submit(listOf(r), cb, h.executor(), true)
    @Implementation protected fun setSingleRepeatingRequest(r: CaptureRequest, ex: Executor, cb: CameraCaptureSession.CaptureCallback?) = submit(listOf(r), cb, ex, true)
    @Implementation protected fun setRepeatingBurst(rs: List<CaptureRequest>, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = submit(rs, cb, h.executor(), true)
    @Implementation protected fun setRepeatingBurstRequests(rs: List<CaptureRequest>, ex: Executor, cb: CameraCaptureSession.CaptureCallback?) = submit(rs, cb, ex, true)
    @Implementation protected fun capture(r: CaptureRequest, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = submit(listOf(r), cb, h.executor(), false)
    @Implementation protected fun captureSingleRequest(r: CaptureRequest, ex: Executor, cb: CameraCaptureSession.CaptureCallback?) = submit(listOf(r), cb, ex, false)
    @Implementation protected fun captureBurst(rs: List<CaptureRequest>, cb: CameraCaptureSession.CaptureCallback?, h: Handler?) = submit(rs, cb, h.executor(), false)
    @Implementation protected fun captureBurstRequests(rs: List<CaptureRequest>, ex: Executor, cb: CameraCaptureSession.CaptureCallback?) = submit(rs, cb, ex, false)
    @Implementation protected fun stopRepeating() { FakeCamera.repeatingRequest = null }
    /**
     * Does nothing here, whereas a real session discards pending and in-progress captures.
     */
    @Implementation protected fun abortCaptures() {}
    /**
     * Calls onClosed at once on this thread and does nothing else; a real session lets in-flight
     * captures finish before it reports closed.
     */
    @Implementation protected fun close() {
        ReflectionHelpers.getField<CameraCaptureSession.StateCallback>(session, "mStateCallback").onClosed(session)
    }

    private companion object { val sequence = AtomicLong() }
}

/** The JPEG plane of a still frame (native, and so empty, under Robolectric). */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class ShadowJpegSurfaceImage : ShadowImageReader.ShadowSurfaceImage() {
    /**
     * Every image, whichever reader it came from, gives the JPEG last made when its planes are
     * first read, not data of its own frame.
     */
    private val jpegPlanes by lazy {
        val buffer = ByteBuffer.wrap(FakeCamera.jpeg)
        arrayOf<Image.Plane>(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = buffer
        })
    }
    @Implementation protected fun getPlanes(): Array<Image.Plane> = jpegPlanes
}

/** A preview surface: Robolectric's SurfaceView has none, so the preview would never start. */
@Implements(SurfaceView::class)
class ShadowPreviewSurfaceView : ShadowSurfaceView() {
    private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface(): Surface = surface
        // Each setFixedSize call reports surfaceCreated again and then surfaceChanged with
        // RGBA_8888 and the requested size; a real SurfaceView reports creation once and uses its
        // own format.
        override fun setFixedSize(width: Int, height: Int) {
            Handler(Looper.getMainLooper()).post {
                callbacks.toList().forEach { it.surfaceCreated(this); it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height) }
            }
        }
    }
    @Implementation override fun getHolder(): SurfaceHolder = holder
}
