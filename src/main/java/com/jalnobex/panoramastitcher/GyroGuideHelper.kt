/*
 * Turns rotation-vector sensor events into a progress value for how far the phone has been turned
 * about a chosen axis. Between start and stop, each event is converted to yaw and pitch in degrees
 * and compared with the previous event. The absolute change is added to a running total, which is
 * divided by the target angle and clamped to 0..1. The result is published through onUpdate and
 * the two read-only properties. reset, also run by setAxis, clears the total, so the next event
 * only sets a new baseline.
 */
package com.jalnobex.panoramastitcher

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.max

/**
 * Accumulates rotation angle using the rotation vector sensor.
 * Calls onUpdate(progress, isReady) as the user turns the phone.
 */
class GyroGuideHelper(
    private val sensorManager: SensorManager?,
    private val onUpdate: (progress: Float, isReady: Boolean) -> Unit
) : SensorEventListener {

    enum class Axis { YAW, PITCH, BOTH }

    private var currentAxis = Axis.YAW
    /**
     * Degrees of turning that give full progress; with readyThreshold 0.8 the helper reports ready
     * from 20 degrees on.
     */
    private val targetAngle = 25f
    private var accumulatedAngle = 0f
    private var lastYaw = 0f
    private var lastPitch = 0f
    private var isFirstReading = true
    var isReady = false
        private set
    var currentProgress = 0f
        private set

    // Threshold: within this percentage of targetAngle = "ready"
    private val readyThreshold = 0.8f

    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    fun setAxis(axis: Axis) {
        currentAxis = axis
        reset()
    }

    fun reset() {
        accumulatedAngle = 0f
        isFirstReading = true
        isReady = false
        currentProgress = 0f
    }

    fun start() {
        sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.also { sensor ->
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        SensorManager.getOrientation(rotationMatrix, orientationAngles)

        val yaw = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
        val pitch = Math.toDegrees(orientationAngles[1].toDouble()).toFloat()

        // The first event after a reset only records a baseline, so no jump from a stale lastYaw
        // or lastPitch is counted.
        if (isFirstReading) {
            lastYaw = yaw
            lastPitch = pitch
            isFirstReading = false
            return
        }

        // Wrapping keeps a step across the ±180 seam small: yaw going from 170 to -175 gives -345,
        // which is normalized to 15.
        val deltaYaw = normalizeAngle(yaw - lastYaw)
        val deltaPitch = normalizeAngle(pitch - lastPitch)

        lastYaw = yaw
        lastPitch = pitch

        val delta = when (currentAxis) {
            Axis.YAW -> abs(deltaYaw)
            Axis.PITCH -> abs(deltaPitch)
            Axis.BOTH -> max(abs(deltaYaw), abs(deltaPitch))
        }

        // Absolute steps are summed, so turning back and forth also raises progress; only the
        // progress is capped at 1, not the total.
        accumulatedAngle += delta

        currentProgress = (accumulatedAngle / targetAngle).coerceIn(0f, 1f)
        isReady = currentProgress >= readyThreshold

        onUpdate(currentProgress, isReady)
    }

    private fun normalizeAngle(angle: Float): Float {
        var a = angle
        while (a > 180f) a -= 360f
        while (a < -180f) a += 360f
        return a
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
