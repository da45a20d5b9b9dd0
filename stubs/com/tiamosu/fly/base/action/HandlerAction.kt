// Stand-in for com.tiamosu.fly (not served by any registry here): posts and removes runnables on one
// main-looper Handler shared by all implementers.
package com.tiamosu.fly.base.action

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

interface HandlerAction {

    fun postDelayed(runnable: Runnable?, delayMillis: Long): Boolean {
        runnable ?: return false
        return mainHandler.postDelayed(runnable, delayMillis)
    }

    fun removeCallbacks(runnable: Runnable?) {
        runnable ?: return
        mainHandler.removeCallbacks(runnable)
    }
}
