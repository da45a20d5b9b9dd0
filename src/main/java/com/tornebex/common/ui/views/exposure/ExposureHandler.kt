/*
 * Tracks whether a host view counts as exposed and reports changes through a callback. The host
 * view must forward its attach, detach, window-focus and aggregated-visibility events; each one
 * updates a flag and calls tryExposure or tryStopExposure. Every pre-draw pass also re-checks the
 * visible rectangle. Exposure is confirmed only after timeLimit has passed, so a view that leaves
 * sight before then never reports.
 */
package com.tornebex.common.ui.views.exposure

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.tiamosu.fly.base.action.HandlerAction

class ExposureHandler(private val view: View) : ViewTreeObserver.OnPreDrawListener, HandlerAction {

    private var isAttachedToWindow = false
    private var hasWindowFocus = true // 默认为可见焦点
    private var isVisibilityAggregated = true // 默认 可见

    /**
     * True while a delayed report is pending or already delivered; it keeps tryExposure from
     * posting a second runnable.
     */
    private var isExposure = false // 默认曝光状态为关闭状态
    private var showRatio = 0f
    private var timeLimit = 0L

    private val rect: Rect by lazy { Rect() }

    private var exposureCallback: IExposureCallback? = null
    private var exposureRunnable: Runnable? = null
    /**
     * Set only when the delayed runnable runs, so it turns true timeLimit after isExposure does.
     */
    var isLocalVisible = false
        private set

    fun onAttachedToWindow() {
        isAttachedToWindow = true
        val observer = view.viewTreeObserver
        if (observer.isAlive) {
            // Removed again in onDetachedFromWindow; without this registration, onPreDraw would
            // never check the visible area.
            observer.addOnPreDrawListener(this)
        }

        // 当view attachToWindow时，尝试打开曝光
        tryExposure()
    }

    fun onDetachedFromWindow() {
        isAttachedToWindow = false
        val observer = view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        }

        // 当view detachToWindow时，尝试关闭曝光
        tryStopExposure()
    }

    fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        this.hasWindowFocus = hasWindowFocus
        if (hasWindowFocus) {
            // 当view获得焦点时，尝试打开曝光
            tryExposure()
        } else {
            // 当view失去焦点时，尝试关闭曝光
            tryStopExposure()
        }
    }

    fun onVisibilityAggregated(isVisible: Boolean) {
        isVisibilityAggregated = isVisible
        if (isVisible) {
            // 当view变为可见时，尝试打开曝光
            tryExposure()
        } else {
            // 当view变为不可见时，尝试关闭曝光
            tryStopExposure()
        }
    }

    override fun onPreDraw(): Boolean {
        val isVisibleRect = view.getLocalVisibleRect(rect)
        if (!isVisibleRect || !view.isShown) {
            // 不可见时，尝试关闭曝光
            tryStopExposure()
        } else {
            // Both sides must strictly exceed the ratio: with showRatio 0.5 and a 200x100 view, a
            // visible rect of 150x40 fails because 40 is not above 50.
            if (showRatio > 0f) {
                // view的可见面积大于showRatio，尝试打开曝光
                val visibleHeight = Math.abs(rect.bottom - rect.top)
                val visibleWidth = Math.abs(rect.right - rect.left)
                val isHeightShown = visibleHeight > view.height * showRatio
                val isWidthShown = visibleWidth > view.width * showRatio
                if (isHeightShown && isWidthShown) {
                    tryExposure()
                } else {
                    tryStopExposure()
                }
            } else {
                // 不需要判断view的可见面积时，直接尝试打开曝光
                tryExposure()
            }
        }
        // Returning true lets the current draw go ahead.
        return true
    }

    fun setExposureCallback(callback: IExposureCallback) {
        exposureCallback = callback
    }

    fun setShowRatio(ratio: Float) {
        showRatio = ratio
    }

    fun setTimeLimit(timeLimit: Long) {
        this.timeLimit = timeLimit
    }

    private fun tryExposure() {
        if (isAttachedToWindow && hasWindowFocus && isVisibilityAggregated && !isExposure) {
            isExposure = true
            // The isLocalVisible guard makes true reach the callback once per exposure.
            exposureRunnable = Runnable {
                if (!isLocalVisible) {
                    isLocalVisible = true
                    exposureCallback?.invoke(true)
                }
            }
            postDelayed(exposureRunnable, timeLimit)
        }
    }

    private fun tryStopExposure() {
        if (isExposure) {
            isExposure = false
            // Cancels a pending report, so a view hidden before timeLimit runs out never reports
            // true.
            removeCallbacks(exposureRunnable)
            // False is reported only after true was reported.
            if (isLocalVisible) {
                isLocalVisible = false
                exposureCallback?.invoke(false)
            }
        }
    }
}
