/*
 * Runs a callback repeatedly on the Android main thread. A one-thread scheduled executor fires a
 * TimerTask at a fixed rate, and that task only posts a TIMER_MSG_CODE message. A main-looper
 * Handler runs the callback when the message arrives. startTask builds any missing piece and does
 * nothing while a run is active, and stopTask tears each piece down and nulls it so the next start
 * builds a fresh set.
 */
package com.tornebex.common.utils

import android.os.Handler
import android.os.Looper
import java.util.TimerTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class CountDownService {

    private var handler: Handler? = null
    private var timerTask: TimerTask? = null
    private var executorService: ScheduledExecutorService? = null
    var isCountDowning = false

    fun startTask(
        runnable: () -> Unit,
        initialDelay: Long = 0L,
        period: Long = 1000L,
        unit: TimeUnit = TimeUnit.MILLISECONDS
    ) {
        if (isCountDowning) return
        isCountDowning = true

        if (handler == null) {
            // The callback captures this call's runnable, and because stopTask nulls the handler,
            // each new start gets a handler bound to its own runnable.
            handler = Handler(Looper.getMainLooper(), {
                // A tick the worker posted just after stopTask is dropped.
                if (isCountDowning) runnable.invoke()
                true
            })
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    handler?.sendEmptyMessage(TIMER_MSG_CODE)
                }
            }
        }
        if (executorService == null) {
            executorService = ScheduledThreadPoolExecutor(1) { task -> Thread(task) }
        }
        timerTask?.let { task ->
            executorService?.also {
                // With the defaults the first tick fires at once and then every 1000 ms, and at a
                // fixed rate a late tick does not shift the later ones.
                it.scheduleAtFixedRate(task, initialDelay, period, unit)
            }
        }
    }

    fun stopTask() {
        isCountDowning = false
        if (timerTask != null) {
            timerTask?.cancel()
            timerTask = null
        }
        if (executorService != null) {
            // A shut-down executor rejects new work, so it is dropped here and rebuilt on the next
            // start.
            executorService?.shutdownNow()
            executorService = null
        }

        if (handler != null) {
            // remove queue message
            handler?.removeMessages(TIMER_MSG_CODE)
            handler = null
        }

    }

    companion object {
        const val TIMER_MSG_CODE = 0x001
    }
}
