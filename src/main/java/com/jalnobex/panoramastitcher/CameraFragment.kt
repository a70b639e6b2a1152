/*
 * Runs a camera screen that takes a series of photos, stitches them into one panorama and saves or
 * shares the result. Each capture is written to a JPEG in the cache directory, and its path goes
 * into capturedPhotoFiles while a small bitmap goes into thumbnailCache at the same index. Every
 * add, delete or clear updates both lists together, then refreshes the ghost overlay of the last
 * shot and the counter and buttons. Sensor helpers drive the stability warning, the alignment
 * readout and auto capture; the session is stored on pause and offered for resume on the next
 * start. Stitching runs on a background dispatcher, and saving runs on the IO dispatcher and
 * copies the result into MediaStore.
 */
package com.jalnobex.panoramastitcher

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.SensorManager
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalnobex.panoramastitcher.databinding.DialogPreviewBinding
import com.jalnobex.panoramastitcher.databinding.FragmentCameraBinding
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.opencv.android.OpenCVLoader

class CameraFragment : Fragment() {

    companion object {
        private const val TAG = "PanoramaStitcher"
        /**
         * Built once when the class loads. For example, API 34 gives CAMERA and READ_MEDIA_IMAGES,
         * API 30 gives CAMERA and READ_EXTERNAL_STORAGE, and API 28 adds WRITE_EXTERNAL_STORAGE to
         * those two.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(
            Manifest.permission.CAMERA
        ).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()
    }

    private var _binding: FragmentCameraBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws. Late
     * callbacks therefore check _binding for null before touching views.
     */
    internal val binding get() = _binding!!

    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set in startCamera once the provider is ready, so takePhoto returns without doing anything
     * until then.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Stays null until the camera is bound, and toggleAeLock does nothing while it is null.
     */
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null
    /**
     * Tracks the value last sent as CONTROL_AE_LOCK. It changes only when a camera control exists
     * to receive it.
     */
    private var isAeLocked = false

    // Sensor & Project Managers
    private var sensorManager: SensorManager? = null
    /**
     * These four are lateinit, so they must be created in onViewCreated before any listener,
     * updateModeUI or onResume reaches them.
     */
    private lateinit var gyroHelper: GyroGuideHelper
    private lateinit var autoCaptureManager: AutoCaptureManager
    private lateinit var antiShakeHelper: AntiShakeHelper
    private lateinit var projectManager: ProjectManager
    private var isAutoCaptureEnabled = false

    // Pending panorama for preview dialog
    internal var pendingPanoramaBitmap: Bitmap? = null
    /**
     * Holds the latest share file so onDestroy can delete it.
     */
    private var pendingPanoramaFile: File? = null

    // Captured photos
    private val capturedPhotoFiles = mutableListOf<File>()
    /**
     * Index i holds the thumbnail for capturedPhotoFiles[i]. Deleting by position depends on the
     * two lists staying the same length and order.
     */
    private val thumbnailCache = mutableListOf<Bitmap>()

    /**
     * Built on first use with thumbnailCache itself. Every change to that list here is followed by
     * a notify call, and a tap on an item passes its position to the delete dialog.
     */
    private val thumbnailAdapter: ThumbnailAdapter by lazy {
        ThumbnailAdapter(thumbnailCache) { position ->
            showDeleteDialog(position)
        }
    }

    // Stitch mode & grid columns
    private var currentMode: StitchMode = StitchMode.HORIZONTAL
    /**
     * The column count used by grid mode for the next-row check and passed to the stitcher. It is
     * updated from the slider and from a restored project.
     */
    private var gridColumns: Int = 3

    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the fragment reaches CREATED. The camera starts only if every requested permission
     * came back granted.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.entries.all { it.value }
        if (allGranted) {
            startCamera()
        } else {
            Toast.makeText(requireContext(), R.string.permission_required, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize OpenCV
        if (!OpenCVLoader.initDebug()) {
            Log.e(TAG, getString(R.string.log_opencv_failed))
        }

        // A single-thread executor, created per view and shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        //初始化传感器管理器
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // The sensor manager may be null through the safe cast; it is passed to the helpers as is.
        projectManager = ProjectManager(requireContext())

        // 陀螺仪引导助手
        gyroHelper = GyroGuideHelper(sensorManager) { progress, isAligned ->
            activity?.runOnUiThread {
                binding.gyroProgress.progress = (progress * 100).toInt()
                binding.tvGyroStatus.text = if (isAligned) {
                    getString(R.string.gyro_ready)
                } else {
                    getString(R.string.gyro_move)
                }
            }
        }

        // 自动捕捉管理器
        autoCaptureManager = AutoCaptureManager(gyroHelper) {
            // The manager's trigger is ignored while auto capture is switched off, so it can keep
            // running in the background without taking photos.
            activity?.runOnUiThread {
                if (isAutoCaptureEnabled) {
                    Toast.makeText(requireContext(), getString(R.string.gyro_captured), Toast.LENGTH_SHORT).show()
                    takePhoto()
                }
            }
        }

        // 防抖动助手
        antiShakeHelper = AntiShakeHelper(sensorManager) { isStable ->
            activity?.runOnUiThread {
                // The shake warning shows only in manual mode. With auto capture on it stays
                // hidden whatever the stability reading is.
                if (!isStable && !isAutoCaptureEnabled) {
                    binding.tvShakeWarning.text = getString(R.string.shake_warning)
                    binding.tvShakeWarning.visibility = View.VISIBLE
                } else {
                    binding.tvShakeWarning.visibility = View.GONE
                }
            }
        }

        // The order matters here: setupListeners and updateModeUI need the helpers above, and
        // updateUI sets the initial button states before any photo exists.
        setupRecyclerView()
        setupListeners()
        updateModeUI()
        updateUI()

        // If permissions are missing, the camera is started later from the launcher callback
        // instead.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            requestPermissionLauncher.launch(REQUIRED_PERMISSIONS)
        }

        // 检查是否有未完成的项目
        checkForSavedProject()
    }

    override fun onResume() {
        super.onResume()
        // These pair with the stop calls in onPause, so the sensors run only while the screen is
        // in front.
        gyroHelper.start()
        autoCaptureManager.start()
        antiShakeHelper.start()
    }

    override fun onPause() {
        super.onPause()
        // Stopping the sensors and then storing the session means the photo list is saved each
        // time the screen leaves the foreground.
        gyroHelper.stop()
        autoCaptureManager.stop()
        antiShakeHelper.stop()
        // 自动保存项目
        saveCurrentProject()
    }

    // ========================================================================
    // 断点续拍
    // ========================================================================

    private fun checkForSavedProject() {
        // The dialog appears only for a stored project that has at least one file path.
        val project = projectManager.loadProject()
        if (project != null && project.files.isNotEmpty()) {
            // The dialog cannot be cancelled, so the user must choose: yes rebuilds the session,
            // no deletes the stored project.
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.project_resume))
                .setMessage(getString(R.string.project_resume_msg, project.files.size))
                .setPositiveButton(getString(R.string.project_yes)) { _, _ ->
                    restoreProject(project)
                }
                .setNegativeButton(getString(R.string.project_no)) { _, _ ->
                    projectManager.clearProject()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * The mode and columns are set first so that updateGhostGuide and updateModeUI below act on
     * the restored values.
     */
    private fun restoreProject(project: ProjectData) {
        currentMode = project.mode
        gridColumns = project.gridColumns

        for (path in project.files) {
            val file = File(path)
            // Paths whose files no longer exist are skipped. The restored count can then be lower
            // than the number shown in the resume dialog, but the two lists stay aligned.
            if (file.exists()) {
                capturedPhotoFiles.add(file)
                val thumb = loadThumbnail(file)
                thumbnailCache.add(thumb)
            }
        }

        thumbnailAdapter.notifyDataSetChanged()
        updateGhostGuide()
        updateUI()
        // Setting the slider fires its change listener, which writes gridColumns again and updates
        // the column label.
        binding.sliderColumns.value = gridColumns.toFloat()
        updateModeUI()
    }

    private fun saveCurrentProject() {
        // An empty session clears the stored project rather than saving an empty list, so no
        // resume prompt appears for it.
        if (capturedPhotoFiles.isNotEmpty()) {
            val files = capturedPhotoFiles.map { it.absolutePath }
            projectManager.saveProject(files, currentMode, gridColumns)
        } else {
            projectManager.clearProject()
        }
    }

    // ========================================================================
    // RecyclerView
    // ========================================================================

    private fun setupRecyclerView() {
        binding.rvThumbnails.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvThumbnails.adapter = thumbnailAdapter
    }

    /**
     * The message shows position + 1, so the first thumbnail is called photo 1.
     */
    private fun showDeleteDialog(position: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.delete_photo_title)
            .setMessage(getString(R.string.delete_photo, position + 1))
            .setPositiveButton(R.string.delete) { _, _ ->
                deletePhotoAt(position)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun deletePhotoAt(position: Int) {
        // Positions outside the list are ignored. The same index is then removed from both lists
        // to keep the file and the thumbnail paired.
        if (position >= 0 && position < capturedPhotoFiles.size) {
            capturedPhotoFiles.removeAt(position)
            thumbnailCache.removeAt(position)
            thumbnailAdapter.notifyItemRemoved(position)
            // Later items shift down by one, so they are rebound to refresh any position they
            // display.
            thumbnailAdapter.notifyItemRangeChanged(position, thumbnailCache.size)
            updateGhostGuide()
            updateUI()

            Toast.makeText(requireContext(), getString(R.string.photo_deleted, position + 1), Toast.LENGTH_SHORT).show()
        }
    }

    // ========================================================================
    // Listeners
    // ========================================================================

    private fun setupListeners() {
        binding.btnCapture.setOnClickListener {
            // A manual shot is refused while the device is reported as unstable. With auto capture
            // on, this check is skipped.
            if (!antiShakeHelper.isStable && !isAutoCaptureEnabled) {
                Toast.makeText(requireContext(), getString(R.string.shake_warning), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            takePhoto()
        }

        binding.btnStitch.setOnClickListener {
            // Stitching needs at least two photos. updateUI also disables the button below two.
            if (capturedPhotoFiles.size >= 2) {
                stitchImages()
            } else {
                Toast.makeText(requireContext(), R.string.min_photos_error, Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnClear.setOnClickListener {
            // Clear deletes the photo files from the cache as well as the list entries, then
            // removes the stored project.
            capturedPhotoFiles.forEach { it.delete() }
            capturedPhotoFiles.clear()
            thumbnailCache.clear()
            thumbnailAdapter.notifyDataSetChanged()
            updateGhostGuide()
            updateUI()
            projectManager.clearProject()
            Toast.makeText(requireContext(), R.string.all_photos_cleared, Toast.LENGTH_SHORT).show()
        }

        // The listener fires for both checking and unchecking a button; only the checked event
        // changes the mode. Any id that is not vertical or grid falls back to horizontal.
        binding.modeToggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                currentMode = when (checkedId) {
                    R.id.btnModeVertical -> StitchMode.VERTICAL
                    R.id.btnModeGrid -> StitchMode.GRID
                    else -> StitchMode.HORIZONTAL
                }
                updateModeUI()
            }
        }

        // The slider value is truncated to an Int, so 3.0 gives 3 columns.
        binding.sliderColumns.addOnChangeListener { _, value, _ ->
            gridColumns = value.toInt()
            binding.tvColumnsValue.text = gridColumns.toString()
        }

        // 自动捕捉开关
        binding.btnAuto.setOnClickListener {
            // Turning auto capture on shows the alignment readout and resets the gyro helper, so
            // progress is measured from the current pose.
            isAutoCaptureEnabled = !isAutoCaptureEnabled
            binding.btnAuto.text = getString(if (isAutoCaptureEnabled) R.string.auto_capture_active else R.string.auto_capture)
            binding.gyroProgress.visibility = if (isAutoCaptureEnabled) View.VISIBLE else View.GONE
            binding.tvGyroStatus.visibility = if (isAutoCaptureEnabled) View.VISIBLE else View.GONE
            if (isAutoCaptureEnabled) {
                gyroHelper.reset()
                Toast.makeText(requireContext(), R.string.auto_capture_hint, Toast.LENGTH_LONG).show()
            }
        }

        // AE 锁定
        binding.tvAeLock.setOnClickListener {
            toggleAeLock()
        }
    }

    private fun toggleAeLock() {
        // Before the camera is bound this is a no-op, and isAeLocked keeps its value.
        cameraControl?.let { control ->
            isAeLocked = !isAeLocked
            // Camera2 interop adds CONTROL_AE_LOCK to the capture requests that CameraX issues.
            val camera2Control = Camera2CameraControl.from(control)
            val options = CaptureRequestOptions.Builder()
                .setCaptureRequestOption(CaptureRequest.CONTROL_AE_LOCK, isAeLocked)
                .build()
            camera2Control.setCaptureRequestOptions(options)

            binding.tvAeLock.text = getString(if (isAeLocked) R.string.ae_locked else R.string.lock_ae)
            binding.tvAeLock.setTextColor(
                if (isAeLocked) ContextCompat.getColor(requireContext(), R.color.ae_lock_green)
                else ContextCompat.getColor(requireContext(), R.color.white)
            )

            Toast.makeText(requireContext(), if (isAeLocked) R.string.ae_locked_toast else R.string.ae_unlocked_toast, Toast.LENGTH_SHORT).show()
        }
    }

    // ========================================================================
    // Mode UI
    // ========================================================================

    private fun updateModeUI() {
        val targetId = when (currentMode) {
            StitchMode.HORIZONTAL -> R.id.btnModeHorizontal
            StitchMode.VERTICAL -> R.id.btnModeVertical
            StitchMode.GRID -> R.id.btnModeGrid
        }
        // Checking only when the id differs stops a loop, because check() fires the toggle
        // listener, which calls this method again.
        if (binding.modeToggleGroup.checkedButtonId != targetId) {
            binding.modeToggleGroup.check(targetId)
        }

        // Each mode shows the edge overlays for its direction of travel and sets the gyro helper
        // to the matching axis: yaw for horizontal, pitch for vertical and both for grid.
        when (currentMode) {
            StitchMode.HORIZONTAL -> {
                binding.tvHint.setText(R.string.hint_horizontal)
                binding.gridControls.visibility = View.GONE
                binding.overlayLeft.visibility = View.VISIBLE
                binding.overlayRight.visibility = View.VISIBLE
                binding.overlayTop.visibility = View.GONE
                binding.overlayBottom.visibility = View.GONE
                gyroHelper.setAxis(GyroGuideHelper.Axis.YAW)
            }
            StitchMode.VERTICAL -> {
                binding.tvHint.setText(R.string.hint_vertical)
                binding.gridControls.visibility = View.GONE
                binding.overlayLeft.visibility = View.GONE
                binding.overlayRight.visibility = View.GONE
                binding.overlayTop.visibility = View.VISIBLE
                binding.overlayBottom.visibility = View.VISIBLE
                gyroHelper.setAxis(GyroGuideHelper.Axis.PITCH)
            }
            StitchMode.GRID -> {
                binding.tvHint.setText(R.string.hint_grid)
                binding.gridControls.visibility = View.VISIBLE
                binding.overlayLeft.visibility = View.VISIBLE
                binding.overlayRight.visibility = View.VISIBLE
                binding.overlayTop.visibility = View.VISIBLE
                binding.overlayBottom.visibility = View.VISIBLE
                gyroHelper.setAxis(GyroGuideHelper.Axis.BOTH)
            }
        }
    }

    // ========================================================================
    // Ghost Guide
    // ========================================================================

    private fun updateGhostGuide() {
        if (capturedPhotoFiles.isNotEmpty()) {
            // The ghost is decoded at scale 1000, finer than the 200 used for thumbnails, because
            // it covers the preview.
            val lastBitmap = loadThumbnail(capturedPhotoFiles.last(), 1000)
            binding.ivGhost.setImageBitmap(lastBitmap)
            binding.ivGhost.visibility = View.VISIBLE
            binding.tvGhostHint.visibility = View.VISIBLE

            // 方向箭头
            binding.ivDirectionArrow.visibility = View.VISIBLE
            when (currentMode) {
                StitchMode.HORIZONTAL -> binding.ivDirectionArrow.rotation = 0f
                StitchMode.VERTICAL -> binding.ivDirectionArrow.rotation = 90f
                StitchMode.GRID -> {
                    // idx is the number of photos taken so far. With 3 columns, counts 3 and 6
                    // finish a row, so the arrow turns 90 degrees for the next row; counts 1, 2, 4
                    // and 5 keep it at 0.
                    val idx = capturedPhotoFiles.size
                    binding.ivDirectionArrow.rotation = if (idx % gridColumns == 0) 90f else 0f
                }
            }

            // 位置偏移 — 只用 View 属性，不用 Matrix
            binding.ivGhost.post {
                // This block runs after layout because width and height read 0 before the view is
                // measured. ghostShift is the share of the view pushed off to the left or top. On
                // a 1080 px wide view translationX becomes -756, leaving the right 324 px of the
                // last photo over the left edge of the preview.
                val ghostShift: Float = 0.7f
                val viewWidth = binding.ivGhost.width.toFloat()
                val viewHeight = binding.ivGhost.height.toFloat()

                when (currentMode) {
                    StitchMode.HORIZONTAL -> {
                        binding.ivGhost.translationX = -viewWidth * ghostShift
                        binding.ivGhost.translationY = 0f
                    }
                    StitchMode.VERTICAL -> {
                        binding.ivGhost.translationX = 0f
                        binding.ivGhost.translationY = -viewHeight * ghostShift
                    }
                    StitchMode.GRID -> {
                        val idx = capturedPhotoFiles.size
                        if (idx % gridColumns == 0) {
                            binding.ivGhost.translationX = 0f
                            binding.ivGhost.translationY = -viewHeight * ghostShift
                        } else {
                            binding.ivGhost.translationX = -viewWidth * ghostShift
                            binding.ivGhost.translationY = 0f
                        }
                    }
                }
            }
        } else {
            // The translations are reset so the next first shot does not start from an old offset.
            binding.ivGhost.visibility = View.GONE
            binding.tvGhostHint.visibility = View.GONE
            binding.ivDirectionArrow.visibility = View.GONE
            binding.ivGhost.translationX = 0f
            binding.ivGhost.translationY = 0f
        }
    }

    // ========================================================================
    // Camera
    // ========================================================================

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        // All entries must be granted; one missing permission sends the launcher request again.
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    private fun startCamera() {
        // The provider future finishes asynchronously. Its listener runs on the main executor, so
        // it can touch binding and the camera fields.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.previewView.surfaceProvider)
            }
            // CAPTURE_MODE_MINIMIZE_LATENCY favors a short delay per shot, which suits taking many
            // frames in a row.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbinding first lets this method run again, for example after a permission
                // grant, without adding the same use cases twice.
                cameraProvider.unbindAll()
                // Tied to viewLifecycleOwner, so the camera closes when the view is destroyed
                // rather than when the fragment is.
                val camera = cameraProvider.bindToLifecycle(
                    viewLifecycleOwner, cameraSelector, preview, imageCapture
                )
                cameraControl = camera.cameraControl
                cameraInfo = camera.cameraInfo
            } catch (e: Exception) {
                // A bind failure is only logged. cameraControl and cameraInfo then stay null, and
                // AE lock has no effect.
                Log.e(TAG, getString(R.string.log_camera_bind_failed), e)
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        // The current time in milliseconds makes each name unique for shots taken more than a
        // millisecond apart.
        val photoFile = File(
            requireContext().cacheDir,
            "photo_${System.currentTimeMillis()}.jpg"
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // The main executor makes both callbacks run on the main thread, where the lists and views
        // are changed. onError adds nothing, so the two lists stay aligned. A callback that comes
        // after the view is gone does nothing.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    if (_binding == null) return
                    Log.e(TAG, getString(R.string.log_capture_failed, exc.message), exc)
                    Toast.makeText(requireContext(), R.string.capture_error, Toast.LENGTH_SHORT).show()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    if (_binding == null) return
                    capturedPhotoFiles.add(photoFile)
                    val thumbnail = loadThumbnail(photoFile)
                    thumbnailCache.add(thumbnail)
                    thumbnailAdapter.notifyItemInserted(thumbnailCache.size - 1)
                    updateGhostGuide()
                    updateUI()
                    // Resetting after each shot makes the alignment readout measure from the new
                    // position.
                    gyroHelper.reset()
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.photo_captured, capturedPhotoFiles.size),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * subsample sized from the shorter side.
     */
    private fun loadThumbnail(file: File, scale: Int = 200): Bitmap {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, options)

        // For a 4000x3000 photo and scale 200, 3000 / 200 = 15 is requested; with scale 1000 it is
        // 3. An image smaller than scale gives 0, which maxOf raises to 1.
        val sampleSize = maxOf(1, minOf(options.outWidth, options.outHeight) / scale)
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }
        // If decoding fails, a 1x1 placeholder is returned, so callers always receive a bitmap to
        // store next to the file.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        // 读取 EXIF 方向信息并纠正旋转
        try {
            val exif = ExifInterface(file.absolutePath)
            // Only the 90, 180 and 270 orientations are handled. Every other value, including
            // mirrored ones, is drawn unrotated.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }

            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                // Once the rotated copy exists, the decoded original is recycled, and only the
                // copy is returned.
                bitmap.recycle()
                return rotated
            }
        } catch (e: Exception) {
            // An EXIF read error is logged, and the bitmap is returned without rotation.
            Log.e(TAG, getString(R.string.log_exif_read_error), e)
        }

        return bitmap
    }

    private fun updateUI() {
        binding.tvCounter.text = getString(R.string.photos_count, capturedPhotoFiles.size)
        binding.btnStitch.isEnabled = capturedPhotoFiles.size >= 2
        // The mode controls lock once any photo exists, so one session keeps a single stitch mode.
        binding.modeToggleGroup.isEnabled = capturedPhotoFiles.isEmpty()
        binding.btnModeHorizontal.isEnabled = capturedPhotoFiles.isEmpty()
        binding.btnModeVertical.isEnabled = capturedPhotoFiles.isEmpty()
        binding.btnModeGrid.isEnabled = capturedPhotoFiles.isEmpty()
    }

    private fun stitchImages() {
        // The overlay is shown and reset to 0 before the work starts, so stale progress from an
        // earlier stitch is not visible.
        binding.stitchProgressOverlay.visibility = View.VISIBLE
        binding.stitchProgressBar.progress = 0

        // Scoped to the view: once it is gone, the result is dropped instead of shown.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            try {
                // Mode and columns are read once, so the whole stitch uses one consistent pair.
                val mode = currentMode
                val columns = gridColumns

                val stitcher = PanoramaStitcher()
                val result = stitcher.stitchFromFiles(
                    capturedPhotoFiles,
                    mode,
                    columns
                ) { current, total ->
                    activity?.runOnUiThread {
                        // Progress can arrive after the view is gone; in that case it is dropped.
                        val binding = _binding ?: return@runOnUiThread
                        // Integer math: step 3 of 8 gives 300 / 8 = 37.
                        val pct = current * 100 / total
                        binding.stitchProgressBar.progress = pct
                        binding.tvStitchStatus.text = getString(R.string.stitching_progress, current, total)
                    }
                }

                withContext(Dispatchers.Main) {
                    stitchResultHandler(result)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the view ending the scope is not reported as a
                // stitch error.
                throw e
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch ahead
                // of the general one. The overlay is hidden on every path that still has the view.
                System.gc()
                withContext(Dispatchers.Main) {
                    stitchOomToast()
                }
            } catch (e: Exception) {
                Log.e(TAG, getString(R.string.log_stitch_failed), e)
                withContext(Dispatchers.Main) {
                    stitchErrorToast(e)
                }
            }
        }
    }

    // ========================================================================
    // Preview Dialog
    // ========================================================================

    internal fun showPreviewDialog(bitmap: Bitmap) {
        // The dialog cannot be cancelled, so it closes only through Save or Discard. Share leaves
        // it open.
        val dialogBinding = DialogPreviewBinding.inflate(layoutInflater)
        dialogBinding.ivPreview.setImageBitmap(bitmap)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()

        // Save starts the asynchronous write and closes the dialog at once; the bitmap reference
        // is passed to savePanorama first.
        dialogBinding.btnSave.setOnClickListener {
            savePanorama(bitmap)
            dialog.dismiss()
            pendingPanoramaBitmap = null
            pendingPanoramaFile = null
        }

        dialogBinding.btnShare.setOnClickListener {
            sharePanorama(bitmap)
        }

        dialogBinding.btnDiscard.setOnClickListener {
            dialog.dismiss()
            pendingPanoramaBitmap = null
            pendingPanoramaFile = null
        }

        dialog.show()
    }

    // ========================================================================
    // Share
    // ========================================================================

    private fun sharePanorama(bitmap: Bitmap) {
        // Writing the JPEG and building the uri happen on IO; only the chooser is started on the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // Each share writes a new time-named file, at JPEG quality 95.
            val shareFile = File(requireContext().cacheDir, "share_panorama_${System.currentTimeMillis()}.jpg")
            FileOutputStream(shareFile).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
            }
            pendingPanoramaFile = shareFile

            // The authority is the package name plus .fileprovider, and it must match the
            // FileProvider declared for the app.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                shareFile
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content uri without storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            withContext(Dispatchers.Main) {
                sharePanoramaChooser(shareIntent)
            }
        }
    }

    // ========================================================================
    // EXIF + Save
    // ========================================================================

    private fun savePanorama(bitmap: Bitmap) {
        // Scoped to the view like the stitch: a save that ends after the view is gone shows
        // nothing. The context is taken now, so the save itself still ends if the view goes.
        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Locale.US keeps the digits in the yyyyMMdd_HHmmss stamp in ASCII whatever the device
            // locale is.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val fileName = "panorama_$timeStamp.jpg"
            val tempFile = File(context.cacheDir, fileName)
            try {
                FileOutputStream(tempFile).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
                }

                // EXIF is copied from the first captured photo only, and only for the listed tags.
                if (capturedPhotoFiles.isNotEmpty()) {
                    try {
                        val sourceExif = ExifInterface(capturedPhotoFiles.first().absolutePath)
                        val targetExif = ExifInterface(tempFile.absolutePath)
                        val tags = arrayOf(
                            ExifInterface.TAG_MAKE,
                            ExifInterface.TAG_MODEL,
                            ExifInterface.TAG_DATETIME,
                            ExifInterface.TAG_GPS_LATITUDE,
                            ExifInterface.TAG_GPS_LATITUDE_REF,
                            ExifInterface.TAG_GPS_LONGITUDE,
                            ExifInterface.TAG_GPS_LONGITUDE_REF,
                            ExifInterface.TAG_FOCAL_LENGTH,
                            ExifInterface.TAG_FLASH,
                            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY
                        )
                        for (tag in tags) {
                            val value = sourceExif.getAttribute(tag)
                            // Tags the source lacks are skipped rather than written as empty
                            // values.
                            if (value != null) targetExif.setAttribute(tag, value)
                        }
                        // A failed EXIF copy is logged as a warning, and the save continues
                        // without the metadata.
                        targetExif.saveAttributes()
                    } catch (e: Exception) {
                        Log.w(TAG, context.getString(R.string.log_exif_copy_failed), e)
                    }
                }

                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    // On API 29 and up, the file goes into Pictures/PanoramaStitcher through
                    // RELATIVE_PATH, and IS_PENDING hides it from other apps until it is fully
                    // written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.MediaColumns.RELATIVE_PATH,
                            "Pictures/PanoramaStitcher/")
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    } else {
                        // Below API 29, the absolute path goes into DATA, and the folder is
                        // created first if it does not exist.
                        val dir = File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            ), "PanoramaStitcher"
                        )
                        if (!dir.exists()) dir.mkdirs()
                        put(MediaStore.MediaColumns.DATA,
                            File(dir, fileName).absolutePath)
                    }
                }

                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // A null uri skips both the success callback and the error path. The temp file is
                // deleted on every path.
                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { out ->
                        tempFile.inputStream().use { it.copyTo(out) }
                    }
                    // Clearing IS_PENDING makes the finished image visible in the gallery.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.clear()
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        resolver.update(uri, contentValues, null, null)
                    }
                    withContext(Dispatchers.Main) {
                        onPanoramaSaved()
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it does not show the failure toast.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, context.getString(R.string.log_save_failed), e)
                withContext(Dispatchers.Main) {
                    savePanoramaFailureToast()
                }
            } finally {
                // Whether the save succeeds, fails or is cancelled, the temporary JPEG is removed.
                tempFile.delete()
            }
        }
    }

    private fun onPanoramaSaved() {
        savePanoramaSuccessToast()
        // A successful save ends the session: photos (their files too), thumbnails and the stored
        // project are all dropped.
        capturedPhotoFiles.forEach { it.delete() }
        capturedPhotoFiles.clear()
        thumbnailCache.clear()
        thumbnailAdapter.notifyDataSetChanged()
        updateGhostGuide()
        updateUI()
        projectManager.clearProject()
    }

    // ========================================================================
    // Lifecycle
    // ========================================================================

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding with the view lets late callbacks see null and stop before they
        // touch views.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Thumbnails, the pending panorama bitmap and the last share file are released only here,
        // when the fragment itself is destroyed.
        cameraExecutor.shutdown()
        thumbnailCache.forEach { it.recycle() }
        pendingPanoramaBitmap?.recycle()
        pendingPanoramaFile?.delete()
    }
}
