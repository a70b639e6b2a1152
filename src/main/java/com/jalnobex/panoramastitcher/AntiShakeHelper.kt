/*
 * Watches the accelerometer and reports through onStabilityChanged when the device moves between
 * shaking and steady. A reading whose magnitude is more than 1.5 m/s² off gravity marks the device
 * unstable at once. A return to stable needs a calm reading that arrives at least 300 ms after the
 * last shaky one. Callbacks fire only on these changes, and isStable reads the current state,
 * which starts true.
 */
package com.jalnobex.panoramastitcher

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class AntiShakeHelper(
    private val sensorManager: SensorManager?,
    private val onStabilityChanged: (isStable: Boolean) -> Unit
) : SensorEventListener {

    private val shakeThreshold = 1.5f
    private val stabilityDurationMs = 300L
    private var lastUnstableTime = 0L
    private var isCurrentlyStable = true

    fun start() {
        val accel = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // With no accelerometer nothing is registered, so no events arrive and isStable stays
        // true.
        accel?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    val isStable: Boolean get() = isCurrentlyStable

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val totalAccel = kotlin.math.sqrt(x * x + y * y + z * z)
        // Deviation of the acceleration magnitude from gravity, in m/s². At rest it is near 0; a
        // magnitude of 11.5 gives about 1.69, which counts as shaking.
        val deviation = kotlin.math.abs(totalAccel - SensorManager.GRAVITY_EARTH)

        val now = System.currentTimeMillis()

        if (deviation > shakeThreshold) {
            lastUnstableTime = now
            if (isCurrentlyStable) {
                isCurrentlyStable = false
                onStabilityChanged(false)
            }
        } else {
            val elapsed = now - lastUnstableTime
            // Shaky at t=1000: a calm reading at 1200 stays unstable, and one at 1300 reports
            // stable. The check runs only when an event arrives.
            if (!isCurrentlyStable && elapsed >= stabilityDurationMs) {
                isCurrentlyStable = true
                onStabilityChanged(true)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
