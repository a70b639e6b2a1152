/*
 * Fills a scrolling container with cards describing the device and each camera, built in code
 * rather than from layout files. onViewCreated first adds a system card. It then reads
 * CameraCharacteristics for every camera id and formats them into one text card per camera.
 * Finally it appends a clickable link card. addInfoCard and addLinkCard both append to
 * binding.infoContainer, so the order of calls sets the order on screen.
 */
package com.jalnobex.panoramastitcher

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalnobex.panoramastitcher.databinding.FragmentInfoBinding
import kotlin.math.sqrt

class InfoFragment : Fragment() {

    /**
     * The binding exists only between onCreateView and onDestroyView; reading binding outside that
     * window throws because of the !! assertion.
     */
    private var _binding: FragmentInfoBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cameraManager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // Empties the container before cards are appended, so the final order is the system card,
        // the camera cards in cameraIdList order, then the link card.
        binding.infoContainer.removeAllViews()

        // From API 31 the SoC manufacturer and model are read; on older releases the device
        // manufacturer and board name are shown instead.
        val chipset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            "${Build.SOC_MANUFACTURER} ${Build.SOC_MODEL}"
        } else {
            "${Build.MANUFACTURER} ${Build.BOARD}"
        }

        // Systeminfo Card
        addInfoCard(
            getString(R.string.info_section_system),
            """
            ${getString(R.string.info_model)}: ${Build.MODEL}
            ${getString(R.string.info_manufacturer)}: ${Build.MANUFACTURER}
            ${getString(R.string.info_chipset)}: $chipset
            ${getString(R.string.info_android)}: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})
            """.trimIndent()
        )

        // Kameras
        try {
            // A single try surrounds the whole loop, so an exception while reading one camera ends
            // the loop and no cards are added for the remaining ids.
            for (id in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)

                // A null LENS_FACING value falls into the else branch, just as an external lens
                // does.
                val facing = when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> getString(R.string.info_facing_front)
                    CameraCharacteristics.LENS_FACING_BACK -> getString(R.string.info_facing_back)
                    else -> getString(R.string.info_facing_external)
                }

                // The key is looked up by its field name through reflection on API 31 and newer. A
                // missing field or a failed access is caught and shown as not readable. A present
                // key with a null value is shown as masked. Below API 31 the camera id is
                // formatted into a generic label.
                val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        val keyName = "SENSOR_INFO_MODEL_ID"
                        val keyField = CameraCharacteristics::class.java.getDeclaredField(keyName)
                        @Suppress("UNCHECKED_CAST")
                        val key = keyField.get(null) as CameraCharacteristics.Key<String>
                        characteristics.get(key) ?: getString(R.string.info_masked)
                    } catch (e: Exception) {
                        getString(R.string.info_not_readable)
                    }
                } else {
                    getString(R.string.info_generic, id)
                }

                val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                val physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)

                val physicalInfo = physicalSize?.let {
                    // The physical size is in millimetres. The optical format shows as 1/x inch, x
                    // being 16 divided by the diagonal: 6.4 x 4.8 mm (diagonal 8.0) gives 1/2.0".
                    val diagonal = sqrt((it.width * it.width + it.height * it.height).toDouble())
                    val inchDenominator = 16.0 / diagonal
                    // The width, the height and the 1/x denominator are handed to the format
                    // resource in that order, so the resource's placeholders must match it.
                    getString(R.string.info_sensor_size_value, it.width, it.height, inchDenominator)
                } ?: getString(R.string.info_na)

                val sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                // Shown as "lower - upper", for example "100 - 3200"; if the key is absent, the
                // n/a string is used.
                val isoInfo = sensitivityRange?.let {
                    "${it.lower} - ${it.upper}"
                } ?: getString(R.string.info_na)

                val colorFilter = characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT)
                // Maps the Bayer or other filter constant to its label; null or any unlisted value
                // gives the unknown label.
                val colorFilterInfo = when (colorFilter) {
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB -> getString(R.string.color_filter_rggb)
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG -> getString(R.string.color_filter_grbg)
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG -> getString(R.string.color_filter_gbrg)
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR -> getString(R.string.color_filter_bggr)
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGB -> getString(R.string.color_filter_rgb)
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO -> getString(R.string.color_filter_monochrome)
                    else -> getString(R.string.info_unknown)
                }

                val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                // Each focal length is formatted on its own and the results are joined with
                // commas, so [4.38, 6.0] gives two formatted entries. An empty array yields an
                // empty string rather than n/a.
                val focalLengthInfo = focalLengths?.joinToString(", ") { getString(R.string.info_focal_length_value, it.toString()) }
                    ?: getString(R.string.info_na)

                val apertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
                val apertureInfo = apertures?.joinToString(", ") { getString(R.string.info_aperture_value, it.toString()) }
                    ?: getString(R.string.info_na)

                // trimIndent strips the shared leading whitespace of the raw string, so each label
                // line starts at the left edge of the card text.
                addInfoCard(
                    getString(R.string.info_camera_chip_title, id, facing),
                    """
                    ${getString(R.string.info_sensor_model)}: $model
                    ${getString(R.string.info_sensor_size)}: $physicalInfo
                    ${getString(R.string.info_pixels)}: ${sensorSize?.width} x ${sensorSize?.height}
                    ${getString(R.string.info_color_filter)}: $colorFilterInfo
                    ${getString(R.string.info_iso_range)}: $isoInfo
                    ${getString(R.string.info_focal_length)}: $focalLengthInfo
                    ${getString(R.string.info_aperture)}: $apertureInfo
                    """.trimIndent()
                )
            }
        } catch (e: Exception) {
            // A failure is only logged, and the cards already added stay visible.
            Log.e("InfoFragment", getString(R.string.log_info_load_error), e)
        }

        // Added after the try block, so the link card appears even when reading the cameras
        // failed.
        addLinkCard(
            getString(R.string.info_developer),
            getString(R.string.developer_url)
        )
    }

    /**
     * The whole card is the click target; tapping it passes the URL to whichever activity handles
     * ACTION_VIEW for that URI.
     */
    private fun addLinkCard(title: String, url: String) {
        val context = requireContext()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // setPadding and setMargins take raw pixels, so the spacing shown differs with screen
            // density.
            setPadding(48, 48, 48, 48)
            setBackgroundResource(R.drawable.pill_bg)
            elevation = 2f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, 0, 0, 32) }
            setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        }
        val titleTv = TextView(context).apply {
            text = title
            textSize = 15f
            setTextColor(context.getColor(R.color.primary))
            setTypeface(null, Typeface.BOLD)
            gravity = Gravity.CENTER
        }
        val urlTv = TextView(context).apply {
            text = url
            textSize = 14f
            setTextColor(context.getColor(R.color.primary))
            setPadding(0, 16, 0, 0)
            // OR-ing keeps the flags the paint already has while adding the underline.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            gravity = Gravity.CENTER
        }
        card.addView(titleTv)
        card.addView(urlTv)
        binding.infoContainer.addView(card)
    }

    /**
     * Same card shape as the link card but not clickable and left-aligned, with a bold title above
     * multi-line content.
     */
    private fun addInfoCard(title: String, content: String) {
        val context = requireContext()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            setBackgroundResource(R.drawable.pill_bg)
            elevation = 2f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, 0, 0, 32) }
        }
        val titleTv = TextView(context).apply {
            text = title
            textSize = 15f
            setTextColor(context.getColor(R.color.primary))
            setTypeface(null, Typeface.BOLD)
        }
        val contentTv = TextView(context).apply {
            text = content
            textSize = 14f
            // Adds 8 extra pixels and a 1.2 multiplier to the line height, spacing out the label
            // lines of each card.
            setLineSpacing(8f, 1.2f)
            setTextColor(context.getColor(R.color.foreground))
            setPadding(0, 16, 0, 0)
        }
        card.addView(titleTv)
        card.addView(contentTv)
        binding.infoContainer.addView(card)
    }

    /**
     * The fragment can outlive its view, for example while it is kept by the pager, so the binding
     * is dropped here to release the destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
