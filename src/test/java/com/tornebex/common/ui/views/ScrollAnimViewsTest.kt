/*
 * Robolectric tests of scroll and animation views: the state and end callbacks of
 * MyNestedScrollView, sticky pinning in HeaderScrollView, AutoScrollTextView cycling through its
 * texts, the sweep of LightningImageView and ExposureHandler timing. Each view is added to a
 * FrameLayout that is the content of a resumed Activity. The tests step time with viewIdle between
 * actions. The private animation state of LightningImageView is read by reflection.
 */
package com.tornebex.common.ui.views

import android.app.Activity
import android.view.*
import android.widget.*
import com.tornebex.common.R
import com.tornebex.common.ext.viewIdle
import com.tornebex.common.ui.views.exposure.*
import com.tornebex.common.ui.views.sticky.HeaderScrollView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ScrollAnimViewsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    // The view is 400 high over a child 1000 high, so it can scroll as far as 600. Each listener
    // callback is logged to events as a word.
    private fun scroller(events: MutableList<String>) = MyNestedScrollView(activity).apply {
        addView(View(activity).apply { minimumHeight = 1000 })
        setScrollListener(object : MyNestedScrollView.ScrollListener {
            override fun onScrollStateChanged(newState: Int) {
                events += if (newState == MyNestedScrollView.SCROLL_STATE_SCROLL) "scroll" else "idle"
            }
            override fun onScrollToStart() { events += "start" }
            override fun onScrollToEnd() { events += "end" }
        })
        // -1 is MATCH_PARENT for the width.
        root.addView(this, -1, 400)
        viewIdle()
    }

    @Test
    fun nestedScrollStatesEndsAndOnlyChildMode() {
        val events = mutableListOf<String>()
        val sv = scroller(events)
        sv.scrollTo(0, 50)
        viewIdle(60)
        sv.scrollTo(0, 80)
        viewIdle(60)
        // Two scrolls 60 ms apart are expected to stay in one scroll state, with no idle in
        // between.
        assertEquals(listOf("scroll"), events)
        viewIdle(60)
        sv.scrollTo(0, 600)
        // 600 is the bottom (1000 - 400), so "end" is logged after that idle. Scrolling back to 0
        // later logs "start".
        viewIdle(150)
        sv.scrollTo(0, 0)
        viewIdle(150)
        assertEquals("scroll idle scroll idle end scroll idle start", events.joinToString(" "))
        // In only-child mode neither touch method claims ACTION_DOWN. The earlier scrollTo(0, 50)
        // leaves scrollY at 0 and logs no new events.
        sv.setOnlyChildScroll(true)
        sv.scrollTo(0, 50)
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertFalse(sv.onInterceptTouchEvent(down) || sv.onTouchEvent(down))
        viewIdle(200)
        assertEquals(0 to 8, sv.scrollY to events.size)
    }

    @Test
    fun headerScrollPinsAndUnpinsTheStickyChild() {
        val hsv = LayoutInflater.from(activity).inflate(R.layout.view_header_scroll, root, false) as HeaderScrollView
        root.addView(hsv)
        val pins = mutableListOf<Boolean>()
        hsv.setStickyFixedListener { pins += it }
        viewIdle()
        // Before sticky mode is on, scrollBy moves the view freely.
        hsv.scrollBy(0, 500)
        assertEquals(500, hsv.scrollY)
        hsv.scrollTo(0, 0)
        hsv.isStickyMode = true
        viewIdle()
        // stickyFixed(100) is expected to scroll to 100 and report true to the listener once.
        hsv.stickyFixed(100)
        viewIdle(150)
        assertEquals(listOf(true) to 100, pins to hsv.scrollY)
        assertTrue(hsv.isStickyFixed)
        hsv.scrollTo(0, 140)
        val consumed = IntArray(2)
        // While pinned, the view is expected to sit at 100 after scrollTo(0, 140), and a nested
        // pre-scroll of 10 is expected to consume nothing vertically.
        hsv.onNestedPreScroll(hsv.getChildAt(0), 0, 10, consumed, 0)
        assertEquals(100 to 0, hsv.scrollY to consumed[1])
        hsv.unStickyFixed(100)
        viewIdle(300)
        assertEquals(listOf(true, false), pins)
        // Scrolling to 120 after unpinning is expected to pin again at 100 and report true again.
        hsv.scrollTo(0, 120)
        assertEquals(100 to listOf(true, false, true), hsv.scrollY to pins)
        // Unpinning, pinning and unpinning in a row is expected to end unpinned at scrollY 0.
        hsv.unStickyFixed(100)
        hsv.stickyFixed(100)
        hsv.unStickyFixed(100)
        viewIdle(300)
        assertEquals(false to 0, hsv.isStickyFixed to hsv.scrollY)
    }

    @Test
    fun autoScrollTextCyclesAndStopsWhenDetached() {
        val tv = AutoScrollTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.astv_duration, "300")
            .addAttribute(R.attr.astv_textSize, "18px").build())
        root.addView(tv)
        val positions = mutableListOf<Int>()
        tv.setTextList(listOf("a", "b", "c"))
        tv.startAutoScroll { positions += it }
        // Position 0 is reported when scrolling starts, and 290 ms is too short for a switch with
        // astv_duration 300.
        viewIdle(290)
        assertEquals(listOf(0), positions)
        assertEquals(18f, (tv.currentView as TextView).textSize)
        // By 930 ms switches near 300, 600 and 900 ms give 1, 2 and then 0, so the list wraps
        // after its last text.
        viewIdle(640)
        assertEquals(listOf(0, 1, 2, 0), positions)
        root.removeView(tv)
        viewIdle(1000)
        // Once the view is detached, a further second adds no positions.
        assertEquals(4, positions.size)
        // A new MarqueeTextView is expected to report focus at once, even though it is not
        // attached.
        assertTrue(MarqueeTextView(activity).isFocused)
    }

    @Test
    fun lightningStartsAfterLayoutAndStops() {
        val iv = LightningImageView(activity)
        // isAnimating is private, so it is opened by reflection and read on each view.
        val sweeping = LightningImageView::class.java.getDeclaredField("isAnimating").apply { isAccessible = true }
        assertFalse(sweeping.getBoolean(iv))
        // The sweep starts only once the view is attached and laid out.
        root.addView(iv, 48, 48)
        viewIdle(50)
        assertTrue(sweeping.getBoolean(iv))
        iv.stopAnimation()
        assertFalse(sweeping.getBoolean(iv))

        // setAutoRun(false) stops the sweep from starting on layout, and startAnimation starts it
        // by hand.
        val byHand = LightningImageView(activity).apply { setAutoRun(false) }
        root.addView(byHand, 48, 48)
        viewIdle(50)
        assertFalse(sweeping.getBoolean(byHand))
        byHand.startAnimation()
        assertTrue(sweeping.getBoolean(byHand))
        root.removeView(byHand)
        root.addView(byHand, 48, 48)
        // After the view is removed and added again, startAnimation must get the private
        // valueAnimator running again.
        byHand.startAnimation()
        val animator = LightningImageView::class.java.getDeclaredField("valueAnimator").apply { isAccessible = true }
        assertTrue((animator.get(byHand) as android.animation.ValueAnimator).isRunning)
    }

    // Builds a 100x100 view at the given left margin. Its ExposureHandler has a 300 ms time limit
    // and the given show ratio. Attach and detach are passed on to the handler, and each callback
    // value is appended to seen.
    private fun exposed(seen: MutableList<Boolean>, left: Int = 0, ratio: Float = 0f) = object : View(activity) {
        val exp = ExposureHandler(this).apply {
            setTimeLimit(300)
            setShowRatio(ratio)
            setExposureCallback(object : IExposureCallback {
                override fun invoke(isVisible: Boolean) { seen += isVisible }
            })
        }
        override fun onAttachedToWindow() { super.onAttachedToWindow(); exp.onAttachedToWindow() }
        override fun onDetachedFromWindow() { super.onDetachedFromWindow(); exp.onDetachedFromWindow() }
    }.also { root.addView(it, FrameLayout.LayoutParams(100, 100).apply { leftMargin = left }) }

    @Test
    fun exposureAfterTheTimeLimitAndItsEnd() {
        val seen = mutableListOf<Boolean>()
        val view = exposed(seen)
        viewIdle(290)
        // No exposure is reported before the 300 ms limit. By 310 ms there is exactly one true.
        assertEquals(emptyList<Boolean>(), seen)
        viewIdle(20)
        assertEquals(listOf(true), seen)
        // Aggregated visibility turning false ends the exposure at once and reports false.
        view.exp.onVisibilityAggregated(false)
        assertEquals(listOf(true, false), seen)
        view.exp.onVisibilityAggregated(true)
        viewIdle(310)
        // A second exposure, reported after another 310 ms, is ended by losing window focus.
        view.exp.onWindowFocusChanged(false)
        assertEquals(listOf(true, false, true, false), seen)
    }

    @Test
    fun glimpseOrTooSmallAreaIsNoExposure() {
        val seen = mutableListOf<Boolean>()
        val glimpse = exposed(seen)
        viewIdle(100)
        // Removed after 100 ms, which is under the limit, so it never counts as exposed.
        root.removeView(glimpse)
        // With a left margin of 290, less of the view lies inside root than the 0.5 ratio needs,
        // so nothing is reported. At 200 the share is enough.
        exposed(seen, left = 290, ratio = 0.5f)
        viewIdle(500)
        assertEquals(emptyList<Boolean>(), seen)
        exposed(seen, left = 200, ratio = 0.5f)
        viewIdle(500)
        assertEquals(listOf(true), seen)
    }
}
