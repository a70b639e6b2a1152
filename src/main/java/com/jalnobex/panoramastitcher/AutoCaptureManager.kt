/*
 * Calls onCapture once gyroHelper.isReady has held across polls for at least 500 ms, then resets
 * the helper. start begins polling on the main looper, and checkRunnable posts itself again every
 * 100 ms until stop sets isRunning false and removes pending posts.
 */
package com.jalnobex.panoramastitcher

import android.os.Handler
import android.os.Looper

class AutoCaptureManager(
    private val gyroHelper: GyroGuideHelper,
    private val onCapture: () -> Unit
) {
    private var isRunning = false
    private val handler = Handler(Looper.getMainLooper())
    private var wasReady = false
    private var readyStartTime = 0L
    private val stabilityDelayMs = 500L

    /**
     * Polled every 100 ms on the main looper. A capture needs gyroHelper.isReady to hold for 500
     * ms, and any false poll restarts the wait.
     */
    private val checkRunnable = object : Runnable {
        override fun run() {
            if (!isRunning) return
            val ready = gyroHelper.isReady
            if (ready) {
                if (!wasReady) {
                    readyStartTime = System.currentTimeMillis()
                    wasReady = true
                } else if (System.currentTimeMillis() - readyStartTime >= stabilityDelayMs) {
                    onCapture()
                    gyroHelper.reset()
                    // Clearing wasReady makes the next capture wait a fresh 500 ms from the next
                    // ready poll.
                    wasReady = false
                }
            } else {
                wasReady = false
            }
            handler.postDelayed(this, 100)
        }
    }

    fun start() { isRunning = true; wasReady = false; handler.post(checkRunnable) }
    fun stop() { isRunning = false; handler.removeCallbacks(checkRunnable) }
}
