/*
 * Tests the RefreshUtils builder on a SmartRefreshLayout subclass that exposes the library's
 * protected flags and listeners. Refresh and load-more are triggered either through the layout
 * itself or by calling the installed listeners directly. The tests then advance the main looper's
 * clock to check when the callbacks fire, 200 ms after the pull.
 */
package com.tornebex.common.utils

import android.content.Context
import android.os.Looper
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tornebex.common.example.ExampleActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RefreshUtilsTest {
    /**
     * Calling pull or pullUp throws if the builder set no such listener.
     */
    class Layout(context: Context) : SmartRefreshLayout(context) {
        /**
         * Order: refresh, load more, over-scroll bounce, over-scroll drag.
         */
        val flags get() = listOf(mEnableRefresh, mEnableLoadMore, mEnableOverScrollBounce, mEnableOverScrollDrag)
        val noMoreData get() = mFooterNoMoreData
        fun pull() = mRefreshListener!!.onRefresh(this)
        fun pullUp() = mLoadMoreListener!!.onLoadMore(this)
    }

    private val screen = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    private val layout = Layout(screen).apply { addView(View(screen)) }
    private var refreshed = 0
    private var loaded = 0

    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due, so delays can be
     * timed to the millisecond.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun build() = RefreshUtils.builder(layout).build {
        onRefresh { refreshed++ }
        onLoadMore { loaded++ }
    }

    @Test
    fun pullToRefreshOnScreenCallsBackAndFinishes() {
        screen.setContentView(layout)
        build()
        // Defaults expected from build: refresh on; load more and both over-scroll options off.
        assertEquals(listOf(true, false, false, false), layout.flags)
        assertTrue(layout.autoRefresh())
        // 3000 ms covers the callback delay and the layout's return to the idle state.
        idleFor(3000)
        assertEquals(1, refreshed)
        assertEquals(RefreshState.None, layout.state)
    }

    @Test
    fun callbacksCome200msAfterPullAndRefreshResetsNoMoreData() {
        // Load more is off by default, so it is enabled before pulling up.
        build().setEnableLoadMore(true)
        layout.setNoMoreData(true)
        layout.pullUp()
        // At 199 ms there is still no callback; one more ms reaches the 200 ms delay.
        idleFor(199)
        assertEquals(0, loaded)
        idleFor(1)
        assertEquals(1, loaded)
        // Loading more leaves the no-more-data flag set; only a refresh is expected to clear it.
        assertTrue(layout.noMoreData)
        layout.pull()
        idleFor(199)
        assertEquals(0, refreshed)
        idleFor(1)
        assertEquals(1, refreshed)
        assertFalse(layout.noMoreData)
    }
}
