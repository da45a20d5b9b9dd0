/*
 * Checks that lazyViewModel builds a ViewModel with the given constructor arguments, keeps it
 * across recreation, and forwards its resultState events to the owner. A CommonActivity receives
 * them as toast, loading and page-state calls, and a CommonFragment receives them as page-state
 * switches of its load service. Screen records each forwarded call as a string, so an assertion
 * can compare the exact order. A plain AppCompatActivity still gets the ViewModel but no observer
 * on its resultState.
 */
package com.tornebex.common.ext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tiamosu.fly.base.dialog.loading.LoadingConfig
import com.tornebex.common.base.CommonViewModel
import com.tornebex.common.state.ResultState
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.fragments.CommonFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LazyViewModelTest {

    /**
     * The two constructor parameters are filled from the arguments passed to lazyViewModel, which
     * the checks read back.
     */
    class ListViewModel(val name: String, val page: Int) : CommonViewModel()

    class Screen : CommonActivity() {
        val vm by lazyViewModel<ListViewModel>("news", 2)
        val calls = mutableListOf<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Reading vm here forces the lazy creation during onCreate, so the observer exists
            // before any event is posted.
            vm.name
        }

        /**
         * These overrides replace the real UI responses with recorded strings, one per ResultState
         * kind.
         */
        override fun showToast(msg: String?) { calls += "toast $msg" }
        override fun showLoading(config: LoadingConfig) { calls += "loading ${config.delay}" }
        override fun hideLoading() { calls += "hide" }
        override fun showViewLoading() { calls += "viewLoading" }
        override fun showViewSuccess() { calls += "success" }
        override fun showViewEmpty() { calls += "empty" }
        override fun showViewError() { calls += "error" }
    }

    class Plain : AppCompatActivity() {
        val vm by lazyViewModel<ListViewModel>("plain", 1)
    }

    class Page : CommonFragment() {
        val vm by lazyViewModel<ListViewModel>("page", 3)
        lateinit var content: TextView

        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View =
            FrameLayout(requireContext()).apply { addView(TextView(context).also { content = it }) }

        /**
         * initView registers a load service over content. ViewEmpty and ViewSuccess posted to the
         * ViewModel then show up as content being hidden or shown again.
         */
        override fun initView(rootView: View?) {
            loadServiceInit(content) {}
        }
    }

    @Test
    fun eventsOfTheViewModelReachTheScreen() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertEquals("news" to 2, screen.vm.name to screen.vm.page)
        // Each value is set synchronously on the main thread, so every state reaches the observer
        // rather than only the last one.
        listOf(
            ResultState.Toast("saved"), ResultState.LoadingShow(LoadingConfig(300)), ResultState.LoadingHide,
            ResultState.ViewLoading, ResultState.ViewSuccess, ResultState.ViewEmpty, ResultState.ViewError,
        ).forEach { screen.vm.resultState.value = it }
        // One entry per state, in posting order; the loading entry carries the LoadingConfig delay
        // of 300.
        assertEquals(
            listOf("toast saved", "loading 300", "hide", "viewLoading", "success", "empty", "error"),
            screen.calls,
        )
    }

    @Test
    fun ownerGetsOneViewModelAndOneObserver() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        // recreated screens get the retained ViewModel and observe it once each
        controller.recreate()
        val again = controller.get()
        // The recreated activity receives the same retained ViewModel instance.
        assertSame(screen.vm, again.vm)
        again.vm.resultState.value = ResultState.ViewEmpty
        assertEquals(listOf("empty"), again.calls)
        // The destroyed first instance recorded nothing, and the new one recorded the event
        // exactly once, so no observer is left behind or doubled.
        assertTrue(screen.calls.isEmpty())

        val plain = Robolectric.buildActivity(Plain::class.java).setup().get()
        assertEquals("plain", plain.vm.name)
        // A plain AppCompatActivity gets the ViewModel with its arguments, but nothing observes
        // its resultState.
        assertFalse(plain.vm.resultState.hasObservers())
    }

    @Test
    fun fragmentPageStatesFollowItsViewModel() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val page = Page()
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertEquals(3, page.vm.page)
        page.vm.resultState.value = ResultState.ViewEmpty
        // ViewEmpty swaps the load service's empty page in over content, hiding it.
        assertFalse(page.content.isShown)
        page.vm.resultState.value = ResultState.ViewSuccess
        assertTrue(page.content.isShown)
        // The page's events go to the fragment's own load service, never to the hosting activity's
        // recorded calls.
        assertTrue(screen.calls.isEmpty())
    }
}
