// Stand-in for com.tiamosu.fly (not served by any registry here): the global loading dialog. It shows
// a spinner dialog on the current top activity (utilcode ActivityUtils) after the delay, unless
// hideLoading() comes first; all work runs on the main thread.
package com.tiamosu.fly.base.dialog.loading

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import com.blankj.utilcode.util.ActivityUtils

object Loader {

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val showRunnable = Runnable { show() }
    private var dialog: Dialog? = null

    fun showLoading(delay: Long) {
        runOnMain {
            handler.removeCallbacks(showRunnable)
            handler.postDelayed(showRunnable, delay)
        }
    }

    fun hideLoading() {
        runOnMain {
            handler.removeCallbacks(showRunnable)
            dialog?.let { if (it.isShowing && it.ownerActivity?.isGone() == false) it.dismiss() }
            dialog = null
        }
    }

    private fun show() {
        if (dialog?.isShowing == true) return
        val activity = ActivityUtils.getTopActivity() ?: return
        if (activity.isGone()) return
        dialog = Dialog(activity).apply {
            setOwnerActivity(activity)
            setContentView(ProgressBar(activity))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    private fun Activity.isGone() = isFinishing || isDestroyed

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}
