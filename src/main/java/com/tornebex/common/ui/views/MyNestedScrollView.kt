/*
 * Reports scroll state to a ScrollListener, using a 100 ms timer to debounce it, and can freeze
 * its own scrolling. A touch down or move marks a drag and reports SCROLL, while a touch up, or
 * any scroll change outside a drag, restarts the timer. When the timer finishes without being
 * interrupted, IDLE is reported and the position is checked against the top and bottom. With
 * isOnlyChildScroll set, the overrides turn away touches, interception and scrolling, so children
 * handle the gestures.
 */
package com.tornebex.common.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * 自定义NestedScrollView， 用于监听SCROLL状态
 */
open class MyNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {

    /** 是否开启子View的滑动而不允许自身滑动 */
    private var isOnlyChildScroll: Boolean = false

    /**
     * 滚动状态
     */
    companion object {
        const val SCROLL_STATE_IDLE = 1
        const val SCROLL_STATE_SCROLL = 2
    }

    /**
     * 是否正在处于拖拽中
     */
    private var isDragState: Boolean = false

    /**
     * 记录当前滚动状态
     */
    private var currentState: Int = SCROLL_STATE_IDLE

    /**
     * 监听滚动回调
     */
    private var scrollListener: ScrollListener? = null

    fun setScrollListener(scrollListener: ScrollListener) {
        this.scrollListener = scrollListener
    }

    fun setOnlyChildScroll(isOnlyChildScroll: Boolean) {
        this.isOnlyChildScroll = isOnlyChildScroll
    }

    /**
     * Gives empty implementations, so a caller can override only the callbacks it needs.
     */
    open class DefaultScrollListener : ScrollListener {
        override fun onScrollStateChanged(newState: Int) {
        }

        override fun onScrollToStart() {
        }

        override fun onScrollToEnd() {
        }
    }

    interface ScrollListener {

        /**
         * 当前滚动的状态
         *
         * @param newState {
         * @see MyNestedScrollView.SCROLL_STATE_SCROLL
         * }
         * @see MyNestedScrollView.SCROLL_STATE_IDLE
         */
        fun onScrollStateChanged(newState: Int)

        fun onScrollToStart()

        fun onScrollToEnd()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Returning before super also skips the parent's own scroll-change handling. Without a
        // listener, no state is tracked.
        if (isOnlyChildScroll) return
        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollListener != null) {
            // 处于拖拽中，不需要判断
            if (isDragState) {
                return
            }
            // Cancelling and then starting debounces the state, so IDLE fires 100 ms after the
            // last scroll change.
            cancelTimer()
            if (currentState != SCROLL_STATE_SCROLL) {
                setScrollState(SCROLL_STATE_SCROLL)
            }
            startTimer()
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        if (isOnlyChildScroll) return
        super.scrollTo(x, y)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (isOnlyChildScroll) return false
        return super.onInterceptTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isOnlyChildScroll) return false
        if (scrollListener != null) {
            // Anything thrown by the state handling, including listener callbacks, is swallowed,
            // so super.onTouchEvent still runs.
            try {
                when (event.action) {
                    // Every MOVE event calls onTouch(true), so onScrollStateChanged(SCROLL) is
                    // delivered again and again during a drag, not only on the first change.
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE,
                    -> onTouch(true)

                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    -> onTouch(false)
                }
            } catch (e: Throwable) {
                // 忽略状态处理中的异常
            }
        }
        return super.onTouchEvent(event)
    }

    private fun onTouch(isDown: Boolean) {
        isDragState = isDown
        if (isDown) {
            cancelTimer()
            setScrollState(SCROLL_STATE_SCROLL)
        } else {
            // Lifting the finger does not report IDLE at once. It waits for the timer, which later
            // scroll changes keep restarting.
            startTimer()
        }
    }

    private fun setScrollState(newState: Int) {
        currentState = newState
        scrollListener?.onScrollStateChanged(newState)
        if (newState == SCROLL_STATE_IDLE) {
            if (scrollY == 0) {
                // 滚动到顶部
                scrollListener?.onScrollToStart()
            } else {
                // 滚动到底部
                val contentView = getChildAt(0)
                // The bottom is detected only by exact equality. A 1500 px child in a 600 px view
                // counts as at the end when scrollY is exactly 900.
                if (contentView != null && contentView.measuredHeight == scrollY + height) {
                    scrollListener?.onScrollToEnd()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending timer from reporting IDLE after the view leaves the window.
        cancelTimer()
    }

    private var scrollCountTimer: CountDownTimer? = null

    private fun cancelTimer() {
        scrollCountTimer?.cancel()
    }

    private fun startTimer() {
        if (scrollCountTimer == null) {
            // Created once and reused for every countdown. The 1 ms ticks do nothing, and only
            // onFinish reports IDLE.
            scrollCountTimer = object : CountDownTimer(100, 1) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    setScrollState(SCROLL_STATE_IDLE)
                }
            }
        }
        scrollCountTimer?.start()
    }
}
