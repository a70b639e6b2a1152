/*
 * Feeds synthetic sensor events straight into GyroGuideHelper and AntiShakeHelper, with no sensor
 * manager involved. It checks the turn progress, the choice of axis and the shake timing. It also
 * checks that ProjectData maps an unknown stored mode name to HORIZONTAL.
 */
package com.jalnobex.panoramastitcher

import android.hardware.Sensor
import android.hardware.SensorEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SensorHelpersTest {

    private fun SensorEventListener.send(type: Int, vararg values: Float) =
        onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build())

    private fun GyroGuideHelper.turn(yaw: Double, pitch: Double = 0.0) = send(Sensor.TYPE_ROTATION_VECTOR, *rotationVector(yaw, pitch))

    @Test
    fun crossingTheSeamCountsAsASmallTurn() {
        val gyro = GyroGuideHelper(null) { _, _ -> }
        gyro.turn(170.0)
        // 170° to 190° is a 20° turn across the ±180 seam, not 340°; those 20° give 0.8 progress
        // and make the helper ready.
        gyro.turn(190.0)
        assertEquals(0.8f, gyro.currentProgress, 0.01f)
        assertTrue(gyro.isReady)
    }

    @Test
    fun bothAxesCountTheLargerTurnOfEachEvent() {
        val gyro = GyroGuideHelper(null) { _, _ -> }
        gyro.setAxis(GyroGuideHelper.Axis.BOTH)
        gyro.turn(0.0)
        gyro.turn(0.0, 10.0)
        assertEquals(0.4f, gyro.currentProgress, 0.01f)
        // Yaw moves 5° and pitch 2°; only the larger 5° is added, taking progress from 0.4 to 0.6.
        gyro.turn(5.0, 12.0)
        assertEquals(0.6f, gyro.currentProgress, 0.01f)
        gyro.setAxis(GyroGuideHelper.Axis.YAW)
        // Under YAW the same pitch-only turn leaves progress at 0.
        gyro.turn(0.0)
        gyro.turn(0.0, 10.0)
        assertEquals(0f, gyro.currentProgress, 0.01f)
    }

    @Test
    fun stabilityReturnsOnly300msAfterTheLastShake() {
        val changes = mutableListOf<Boolean>()
        val shake = AntiShakeHelper(null) { changes.add(it) }
        shake.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 12f)
        // The helper reads the wall clock.
        Thread.sleep(150)
        shake.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        assertFalse(shake.isStable)
        Thread.sleep(200)
        // 350 ms after the shake the reading counts as stable again, and the listener has seen
        // each change only once.
        shake.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        assertTrue(shake.isStable)
        assertEquals(listOf(false, true), changes)
    }

    @Test
    fun anUnknownStoredModeFallsBackToHorizontal() {
        assertEquals(StitchMode.HORIZONTAL, ProjectData(emptyList(), "DIAGONAL", 3).mode)
        assertEquals(StitchMode.GRID, ProjectData(emptyList(), "GRID", 3).mode)
    }
}
