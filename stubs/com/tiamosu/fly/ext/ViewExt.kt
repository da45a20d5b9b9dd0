// Stand-in for com.tiamosu.fly (not served by any registry here): a click listener that ignores a
// second click arriving within the interval (ms) of the last accepted one.
package com.tiamosu.fly.ext

import android.os.SystemClock
import android.view.View

fun View.clickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last != null && now - last < interval) return@setOnClickListener
        lastClickTime = now
        onClick(view)
    }
}
