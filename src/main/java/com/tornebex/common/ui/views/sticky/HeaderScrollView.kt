/*
 * A vertical scroll container whose single child must hold exactly two ViewGroups, a header and a
 * content area. In sticky mode, onMeasure sizes that child so the content fills the view once the
 * header collapses to its minimum height, and scrollTo and onOverScrolled cap scrolling at that
 * collapse range. When the header is a StickyLinearLayout, a scroll past its sticky top pins the
 * view: isScrollable turns false, touch events are no longer intercepted or handled here, and the
 * found inner RecyclerView takes scrolls and flings. stickyFixed and unStickyFixed switch the
 * pinned state in code through smooth scrolls and delayed runnables, which onDetachedFromWindow
 * removes.
 */
package com.tornebex.common.ui.views.sticky

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.util.forEach
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tornebex.common.ui.views.MyNestedScrollView
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * 可设置悬停模式：[isStickyMode]
 */
class HeaderScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MyNestedScrollView(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = HeaderScrollView::class.java.simpleName
    }

    /**
     * Set once in onFinishInflate when the header is a StickyLinearLayout, and gates forwarding of
     * scroll changes to it.
     */
    private var isStickyLayout: Boolean = false

    /**
     * 是否需要执行view的redraw方法
     */
    private var isNeedInvalidate: Boolean = false

    /**
     * 是否是悬浮模式
     */
    var isStickyMode = false
        set(value) {
            // Only a real change triggers a new layout, since onMeasure sizes children differently
            // in each mode.
            if (field == value) {
                return
            }
            field = value
            requestLayout()
        }

    /**
     * 悬浮模式下，Header View是否固定在屏幕上
     */
    val isStickyFixed: Boolean
        get() {
            return isStickyMode && !isScrollable
        }

    /**
     * False means the header is pinned, and only setScrollable changes this value.
     */
    private var isScrollable = true

    /**
     * The sticky top the view was last pinned at, so that scrollToStickyFixedViewTop can move to a
     * new top reported while pinned.
     */
    private var lastStickyFixedViewTop = 0

    private lateinit var headView: ViewGroup
    private lateinit var contentView: ViewGroup

    private var unStickyRunnable: Runnable? = null
    private var stickyRunnable: Runnable? = null
    /**
     * Filled only by findRecyclerView, keyed by hashCode and held weakly, so that unStickyFixed
     * can reset every list found so far to its first item.
     */
    private val rvArray: SparseArray<WeakReference<RecyclerView>> by lazy { SparseArray() }
    private var stickyFixedListener: ((isStickyFixed: Boolean) -> Unit)? = null

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        setMotionEventSplittingEnabled(false)
    }

    /**
     * Same-value calls do nothing, so the listener fires only on real changes. It receives the
     * pinned state, which is the inverse of scrollable.
     */
    private fun setScrollable(scrollable: Boolean) {
        if (isScrollable == scrollable) {
            return
        }
        isScrollable = scrollable
        if (isScrollable) {
            // When unpinning, any fling in the inner list is stopped first, so that it no longer
            // drives nested scrolling.
            stopScroll()
        }
        stickyFixedListener?.invoke(!isScrollable)
    }

    /**
     * Unpins, smooth-scrolls back to the top, and after 200 ms scrolls each remembered
     * RecyclerView to position 0. The runnable is built once and reused, and any earlier pending
     * run is removed first.
     */
    fun unStickyFixed(scrollDurationMs: Int = 500) {
        if (isScrollable) {
            return
        }

        setScrollable(true)
        removeCallbacks(stickyRunnable)

        // 滚到初始位置
        smoothScrollTo(0, 0, scrollDurationMs)

        // 还原RecyclerView的初始位置
        removeCallbacks(unStickyRunnable)
        if (unStickyRunnable == null) {
            unStickyRunnable = Runnable {
                rvArray.forEach { _, value ->
                    value.get()?.scrollToPosition(0)
                }
            }
        }
        postDelayed(unStickyRunnable, 200)
    }

    fun stickyFixed(scrollDurationMs: Int = 500) {
        if (!isScrollable) {
            return
        }

        // The pinned state and the listener change at once, before the smooth scroll starts.
        setScrollable(false)

        // The extra pixel puts the target past the sticky top, so scrollToStickyFixedViewTop sees
        // y > targetY and pins the header. For example, a sticky top of 300 gives a target of
        // 301, which is then held at 300.
        val targetY = getStickyFixedViewTop() + 1

        // 滚到固定位置
        smoothScrollTo(0, targetY, scrollDurationMs)

        removeCallbacks(stickyRunnable)
        if (stickyRunnable == null) {
            stickyRunnable = Runnable {
                // Replays the final position after the smooth scroll has run for its duration, so
                // the view always ends exactly on the target even if the animation was cut short.
                // The lambda captures the targetY value of the first call only, because the
                // Runnable is created once and reused.
                scrollTo(0, targetY)
            }
        }
        postDelayed(stickyRunnable, scrollDurationMs.toLong())
    }

    fun setStickyFixedListener(stickyFixedListener: (isStickyFixed: Boolean) -> Unit) {
        this.stickyFixedListener = stickyFixedListener
    }

    /**
     * A header that is not visible counts as zero height, so the collapse range also becomes zero.
     */
    private fun getHeadViewHeight(): Int = if (headView.visibility == View.VISIBLE) {
        // 结果有可能为0
        headView.measuredHeight
    } else {
        0
    }

    private fun getHeadViewMinHeight(): Int = if (headView.visibility == View.VISIBLE) {
        headView.minimumHeight
    } else {
        0
    }

    private fun getStickyFixedViewTop(): Int = (headView as? StickyLinearLayout)
        ?.getStickyFixedViewTop() ?: 0

    /**
     * The collapse range is added to the view height. For example, a view of 1000 with a header of
     * 400 and a minimum of 100 gives 1300, so after collapsing by 300 the content fills exactly
     * 1000.
     */
    private fun getContentViewHeight(): Int = if (contentView.visibility == View.VISIBLE) {
        // 只有悬浮模式才计算contentView的高度
        measuredHeight + getHeadViewHeight() - getHeadViewMinHeight()
    } else {
        measuredHeight
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Throws ClassCastException if the first child is not a ViewGroup, and
        // IllegalStateException if it does not have exactly two children.
        val view = getChildAt(0) as ViewGroup
        if (view.childCount == 2) {
            headView = view.getChildAt(0) as ViewGroup
            contentView = view.getChildAt(1) as ViewGroup
            isStickyLayout = headView is StickyLinearLayout
            if (isStickyLayout) {
                // Any relayout of the header replays the current scroll offset to it, so it can
                // update without a scroll event.
                headView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    (headView as? StickyLinearLayout)?.onScrollChange(
                        this, scrollX, scrollY, scrollX, scrollY
                    )
                }
            }
        } else {
            throw IllegalStateException("$TAG is designed for nested scrolling and can only have two direct child")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isStickyMode) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // In sticky mode the spec sizes are taken whatever their mode.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(width, height)
            // The header is measured first with an unspecified height, because
            // getContentViewHeight in measureChildren reads its natural measuredHeight.
            headView.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            measureChildren()
        }
    }

    private fun measureChildren() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val viewWidth = measuredWidth
            val viewHeight = getContentViewHeight()
            val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY)
            val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (!isStickyMode) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
            return
        }
        // Caps the vertical offset at the collapse range. For example, a header of 400 with a
        // minimum of 100 allows at most 300.
        val range = getHeadViewHeight() - headView.minimumHeight
        super.onOverScrolled(scrollX, min(range, scrollY), clampedX, clampedY)
    }

    override fun scrollTo(x: Int, y: Int) {
        val range = getHeadViewHeight() - headView.minimumHeight
        if (!isStickyMode) {
            super.scrollTo(x, y)
            return
        }

        // While pinned, the requested y is ignored, and the view moves only if the sticky top has
        // changed.
        if (!isScrollable) {
            scrollToStickyFixedViewTop(x, y)
            return
        }

        // A scroll that passes the sticky top stops there and pins the view instead of going to y.
        if (scrollToStickyFixedViewTop(x, y)) {
            // 固定头部
            setScrollable(false)
            return
        }

        super.scrollTo(x, min(range, y))
    }

    /**
     * Returns true when it moved the view to a sticky top. When pinned and the top changed from
     * 300 to 280, it jumps to 280. When scrollable with a top of 300 and y of 301, it stops at 300
     * and scrolls the inner list to its first item if that list could still scroll down.
     */
    private fun scrollToStickyFixedViewTop(x: Int, y: Int): Boolean {
        val stickyTop = getStickyFixedViewTop()

        val changeStickyFixed = !isScrollable && stickyTop != lastStickyFixedViewTop
        if (changeStickyFixed) {
            lastStickyFixedViewTop = stickyTop
            super.scrollTo(x, stickyTop)
        }
        if (changeStickyFixed) {
            return true
        }

        val needStickyFixed = isScrollable && stickyTop > 0 && y > stickyTop
        if (needStickyFixed) {
            lastStickyFixedViewTop = stickyTop
            super.scrollTo(x, stickyTop)
            val rv = findRecyclerView(contentView)
            rv?.apply {
                if (canScrollVertically(1)) {
                    scrollToPosition(0)
                }
            }
        }
        return needStickyFixed
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!isStickyMode) {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
            return
        }
        // The parent gets the first chance at the scroll. This view collapses the header only when
        // the parent consumed nothing, and it consumes the whole dy while the header is not yet
        // fully hidden and not pinned; a pinned header leaves dy to the inner list.
        val isParentNotConsumed = !dispatchNestedPreScroll(dx, dy, consumed, null, type)
        if (isParentNotConsumed) {
            // scrollBy goes through scrollTo, so the pin check and the range cap still apply to
            // the collapse.
            val scrollMax = getHeadViewHeight() - headView.minimumHeight
            val needHide = dy > 0 && scrollY < scrollMax && isScrollable
            if (needHide) {
                isNeedInvalidate = true
                scrollBy(0, dy)
                consumed[1] = dy
            }
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Marks that awakenScrollBars must force a full redraw after this nested scroll.
        isNeedInvalidate = true
        super.onNestedScroll(
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type,
            consumed
        )
    }

    override fun awakenScrollBars(): Boolean {
        return if (!isStickyMode) {
            super.awakenScrollBars()
        } else {
            // After a nested scroll, one full redraw is forced instead of only showing scrollbars,
            // so the header draws at its new offset; the flag is cleared for the next call.
            if (isNeedInvalidate) {
                isNeedInvalidate = false
                invalidate()
                true
            } else {
                super.awakenScrollBars()
            }
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Scroll changes reach the header only in sticky mode with a StickyLinearLayout header.
        if (isStickyMode && isStickyLayout) {
            (headView as? StickyLinearLayout)?.onScrollChange(this, l, t, oldl, oldt)
        }
    }

    override fun fling(velocityY: Int) {
        if (!isStickyMode) {
            super.fling(velocityY)
            return
        }

        // The fling goes to the inner list while that list can still scroll down, and otherwise
        // this view flings itself.
        val rv = findRecyclerView(contentView)
        if (rv != null) {
            if (rv.canScrollVertically(1)) {
                rv.fling(0, velocityY)
            } else {
                super.fling(velocityY)
            }
        } else {
            super.fling(velocityY)
        }
    }

    /**
     * 查找RecyclerView
     */
    private fun findRecyclerView(contentView: ViewGroup): RecyclerView? {
        // 先找自己是RecyclerView
        if (contentView is RecyclerView && contentView::class.java == RecyclerView::class.java) {
            // A list is only returned when its class is exactly RecyclerView, so a subclass is not
            // returned itself, but its children are still searched. Each instance is registered
            // only once.
            if (rvArray[contentView.hashCode()] == null) {
                rvArray.put(contentView.hashCode(), WeakReference(contentView))
            }
            return contentView
        }

        // 再找下一层有没有RecyclerView
        var childView = contentView
        // For a ViewPager2, the current page is searched only when its inner view holds one child
        // per adapter item. Otherwise the search goes through all children depth first, and the
        // first match wins.
        if (childView is ViewPager2) {
            val vpChild = childView.getChildAt(0) as? ViewGroup
            val itemCount = childView.adapter?.itemCount ?: 0
            if (vpChild != null && itemCount == vpChild.childCount) {
                val child = vpChild.getChildAt(childView.currentItem)
                childView = if (child is ViewGroup) child else childView
            }
        }
        for (i in 0 until childView.childCount) {
            val child = childView.getChildAt(i)
            if (child is ViewGroup) {
                findRecyclerView(child)?.apply {
                    return this
                }
            }
        }

        // 最后还是没找到就没有
        return null
    }

    /**
     * Stops a settling fling in the inner list and ends its non-touch nested scroll, so that no
     * leftover fling keeps moving this view.
     */
    fun stopScroll() {
        val rv = findRecyclerView(contentView)
        if (rv != null) {
            if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                rv.stopScroll()
            }
            onStopNestedScroll(rv, ViewCompat.TYPE_NON_TOUCH)
        }
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        // A new touch scroll while unpinned first stops any fling still running in the inner list.
        return if (isStickyMode && isScrollable && type == ViewCompat.TYPE_TOUCH) {
            stopScroll()
            super.startNestedScroll(axes, type)
        } else {
            super.startNestedScroll(axes, type)
        }
    }

    /**
     * Runs only on down, up, cancel and outside events. With a 5 px tolerance, a sticky top of 300
     * and scrollY of 296 snaps to 300 and pins. A header that is not a StickyLinearLayout reports
     * 0, so it never pins this way.
     */
    private fun onTouchOver(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                // 手指按下或抬起时检测是否需要固定到头部
                if (!isScrollable) {
                    return
                }
                val stickyTop = getStickyFixedViewTop()
                if (stickyTop > 0 && stickyTop <= scrollY + 5) {
                    lastStickyFixedViewTop = stickyTop
                    super.scrollTo(0, stickyTop)
                    setScrollable(false)
                }
            }

            else -> {
            }
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // This may also run again in onTouchEvent for the same event, but after the first pin it
        // returns early.
        onTouchOver(event)
        // 头部固定时禁止拦截touch事件
        return if (!isScrollable) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouchOver(event)
        // 头部固定时禁止处理touch事件
        return if (!isScrollable) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * Pending sticky and unsticky runnables are removed and the listener is dropped, so that no
     * callback runs after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(unStickyRunnable)
        removeCallbacks(stickyRunnable)
        stickyFixedListener = null
    }
}
