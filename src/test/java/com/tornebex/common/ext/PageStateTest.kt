/*
 * Drives the load-service page states (loading, empty, error, success) on an activity, a fragment
 * and a stand-alone receiver. It also checks how taps on the error page's retry view reach the
 * onRetry block. loadServiceInit wraps a content view, and showView* then swaps the visible page
 * over it. The checks find pages by searching the view tree for a visible ProgressBar or a
 * TextView with a given string. Retry is clicked either by a real touch sequence or by
 * performClick, and clicks within the repeat interval are dropped.
 */
package com.tornebex.common.ext

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tornebex.common.R
import com.tornebex.common.example.ExampleActivity
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.fragments.CommonFragment
import com.tornebex.common.ui.loadsir.EmptyCallback
import com.tornebex.common.ui.loadsir.ErrorCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageStateTest {

    /**
     * The activity wraps its TextView in a load service whose retry block counts calls.
     */
    class Screen : CommonActivity() {
        lateinit var content: TextView
        var retries = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            content = TextView(this)
            setContentView(FrameLayout(this).apply { addView(content) })
            loadServiceInit(content) { retries++ }
        }
    }

    class Page : CommonFragment() {
        lateinit var content: TextView
        var retries = 0

        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View =
            FrameLayout(requireContext()).apply { addView(TextView(context).also { content = it }) }

        /**
         * The fragment wraps its own content from initView, so its service is separate from the
         * activity's.
         */
        override fun initView(rootView: View?) {
            loadServiceInit(content) { retries++ }
        }
    }

    /**
     * True if this view or any descendant is visible on screen and matches, searching depth first.
     */
    private fun View.shows(match: (View) -> Boolean): Boolean =
        isShown && match(this) || this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(match) }

    private fun View.showsText(res: Int) = shows { it is TextView && it.text == context.getString(res) }

    private fun View.retry(): View = findViewById(R.id.loadError_tvRetry)

    /** A finger's tap on the middle of this view, dispatched from the window as Android does. */
    private fun View.tap() {
        // Lays out first so getLocationInWindow, width and height are valid before the touch point
        // is computed.
        viewIdle()
        val at = IntArray(2).also { getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Down then up at the view's centre in window coordinates, sent through the root so
            // normal hit testing decides which view gets the click.
            rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + width / 2f, at[1] + height / 2f, 0))
        }
        viewIdle(0)
    }

    @Test
    fun activityShowsEachPageAndRetryCallsOnRetryOncePerInterval() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val root = screen.window.decorView
        assertTrue(screen.content.isShown)

        screen.showViewLoading()
        assertFalse(screen.content.isShown)
        assertTrue(root.shows { it is ProgressBar })
        screen.showViewEmpty()
        assertTrue(root.showsText(R.string.common_load_empty))
        // Each state replaces the previous one; the loading spinner is gone once the empty page
        // shows.
        assertFalse(root.shows { it is ProgressBar })
        screen.showViewError()
        assertTrue(root.showsText(R.string.common_load_error))
        root.retry().tap()
        assertEquals(1, screen.retries)
        root.retry().performClick()
        // A click right after the tap falls inside the repeat interval and is dropped.
        assertEquals(1, screen.retries)
        // Moving the clock 600 ms ends that interval, so the next click runs onRetry again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        root.retry().performClick()
        assertEquals(2, screen.retries)

        screen.showViewSuccess()
        assertTrue(screen.content.isShown)
        // Success brings back the content, and the error page is no longer shown.
        assertFalse(root.showsText(R.string.common_load_error))
    }

    @Test
    fun fragmentPagesRetryAndSetErrorRetry() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val page = Page()
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val root = page.requireView()

        page.showViewEmpty()
        assertTrue(root.showsText(R.string.common_load_empty))
        assertFalse(page.content.isShown)
        page.showViewLoading()
        assertTrue(root.shows { it is ProgressBar })
        page.showViewError()
        root.retry().tap()
        assertEquals(1, page.retries)
        // The fragment's retry reached only its own block, not the activity's.
        assertEquals(0, screen.retries)
        // After setErrorRetry, a click straight after the tap still runs the retry block, with no
        // idle in between.
        page.loadService!!.setErrorRetry<ErrorCallback>()
        root.retry().performClick()
        assertEquals(2, page.retries)
        page.showViewSuccess()
        assertTrue(page.content.isShown)
    }

    @Test
    fun otherReceiverOnlyGetsTheReturnedService() {
        val screen = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val parent = FrameLayout(screen)
        val view = TextView(screen)
        parent.addView(view)
        screen.setContentView(parent)
        var retries = 0
        // Called with the test class as receiver: the service comes back to the caller, but the
        // activity is not tied to it.
        val service = loadServiceInit(view) { retries++ }
        // the activity got no service of its own, so its page states do nothing
        screen.showViewError()
        assertTrue(view.isShown)

        // The block customises the empty page when it is built, adding a TextView with the retry
        // string.
        service.setCallback<EmptyCallback> { _, page, callback ->
            assertTrue(callback is EmptyCallback)
            (page as ViewGroup).addView(TextView(page.context).apply { setText(R.string.common_load_retry) })
        }
        service.showCallback<EmptyCallback>()
        assertTrue(parent.showsText(R.string.common_load_retry))
        assertFalse(view.isShown)
        service.showCallback<ErrorCallback>()
        // The error page's retry still runs the block given to loadServiceInit.
        parent.retry().performClick()
        assertEquals(1, retries)
    }
}
