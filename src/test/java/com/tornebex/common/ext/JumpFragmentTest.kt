/*
 * Exercises the jumpFragment navigation extensions, called from fragments and from an activity,
 * inside a Robolectric host whose NavHostFragment runs ui_nav_graph. The checks cover
 * destinations, arguments, slide animations, pop-up rules, deferral while state is saved, and the
 * title bar's back button. Each step calls jumpFragment and then idle(), which moves the main
 * looper on so the next navigation is not dropped. The step then reads the NavController's current
 * and previous back-stack destinations. page() looks up the primary fragment again every time,
 * because each navigation replaces it.
 */
package com.tornebex.common.ext

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.tornebex.common.R
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.fragments.CommonFragment
import com.tornebex.common.ui.views.TitleBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JumpFragmentTest {

    /**
     * Hosts the nav graph in a FrameLayout whose id is HOST, so activity-side jumps and the helper
     * getters can find the NavController by that id.
     */
    class Host : CommonActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = HOST })
            val nav = NavHostFragment.create(R.xml.ui_nav_graph)
            // commitNow makes the NavHostFragment and its start destination exist as soon as
            // onCreate returns, so page() works right after setup().
            supportFragmentManager.beginTransaction().add(HOST, nav).setPrimaryNavigationFragment(nav).commitNow()
        }
    }

    /**
     * Base for the graph's destinations. It records every non-zero animation resource the fragment
     * manager asks it to run.
     */
    open class Page : CommonFragment() {
        val anims = mutableListOf<Int>()

        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())

        override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
            // Returning null means no real animation runs; only the requested resource ids are
            // kept for assertions.
            if (nextAnim != 0) anims += nextAnim
            return null
        }
    }

    class PageA : Page()
    class PageB : Page()
    class PageC : Page()

    private lateinit var controller: ActivityController<Host>
    private val host get() = controller.get()
    /**
     * Resolved from the activity on each access, because recreate-free lifecycle changes keep the
     * same host but the controller is looked up by view id.
     */
    private val nav get() = Navigation.findNavController(host, HOST)
    private val current get() = nav.currentDestination?.id
    private val previous get() = nav.previousBackStackEntry?.destination?.id

    /**
     * The NavHostFragment's child manager holds the visible destination as its primary navigation
     * fragment; the cast assumes every destination in the graph is a Page.
     */
    private fun page() = host.supportFragmentManager.findFragmentById(HOST)!!
        .childFragmentManager.primaryNavigationFragment as Page

    private fun start() {
        controller = Robolectric.buildActivity(Host::class.java).setup()
    }

    // past the 500 ms in which a second navigation is dropped
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * Each jump gets its own idle(), so a chain such as go(b, c) is not throttled into a single
     * navigation.
     */
    private fun go(vararg dests: Int) = dests.forEach { page().jumpFragment(it); idle() }

    @Test
    fun fragmentJumpsWithSlideAnimationsAndArgs() {
        start()
        val a = page()
        a.jumpFragment(R.id.ui_dest_b, args = bundleOf("id" to 7))
        idle()
        val b = page()
        assertEquals(R.id.ui_dest_b, current)
        assertEquals(7, b.requireArguments().getInt("id"))
        nav.popBackStack()
        idle()
        // B recorded its enter animation when pushed and its exit animation when popped, in that
        // order.
        assertEquals(listOf(R.anim.slide_in_right, R.anim.slide_out_right), b.anims)
        // A, the start page, recorded its exit when B was pushed and then its re-enter when B was
        // popped.
        assertEquals(listOf(R.anim.slide_out_left, R.anim.slide_in_left), a.anims)
    }

    @Test
    fun activityJumpsByItsNavHostView() {
        start()
        host.jumpFragment(HOST, R.id.ui_dest_c, args = bundleOf("id" to 3))
        idle()
        assertEquals(R.id.ui_dest_c, current)
        assertEquals(3, page().requireArguments().getInt("id"))
        // Only the enter animation has run so far, since nothing has been popped off C.
        assertEquals(listOf(R.anim.slide_in_right), page().anims)
    }

    @Test
    fun popUpToAndSingleTop() {
        start()
        go(R.id.ui_dest_b)
        // The stack is A, B; popping up to A (not inclusive) removes B before pushing C, so C's
        // previous entry is A.
        page().jumpFragment(R.id.ui_dest_c, popUpToId = R.id.ui_dest_a)
        idle()
        assertEquals(R.id.ui_dest_a, previous)
        // With singleTop, C on top of C replaces the top entry instead of stacking, so the entry
        // below stays A.
        page().jumpFragment(R.id.ui_dest_c, singleTop = true)
        idle()
        assertEquals(R.id.ui_dest_a, previous)
        // Without singleTop, a second C is pushed and the entry below becomes C.
        page().jumpFragment(R.id.ui_dest_c)
        idle()
        assertEquals(R.id.ui_dest_c, previous)
        // Inclusive pop up to A empties the stack before pushing B, so B has no previous entry.
        host.jumpFragment(HOST, R.id.ui_dest_b, popUpToId = R.id.ui_dest_a, popUpToInclusive = true)
        idle()
        assertEquals(R.id.ui_dest_b, current)
        assertNull(previous)
    }

    @Test
    fun withoutResIdOnlyPops() {
        start()
        go(R.id.ui_dest_b, R.id.ui_dest_c)
        // With no destination and no popUpToId the call changes nothing: C stays current.
        page().jumpFragment()
        idle()
        assertEquals(R.id.ui_dest_c, current)
        // Stack A, B, C: popping up to B, not inclusive, leaves B on top.
        page().jumpFragment(popUpToId = R.id.ui_dest_b)
        idle()
        assertEquals(R.id.ui_dest_b, current)
        go(R.id.ui_dest_c)
        // Stack A, B, C again: inclusive pop up to B removes both B and C, leaving A.
        host.jumpFragment(HOST, popUpToId = R.id.ui_dest_b, popUpToInclusive = true)
        idle()
        assertEquals(R.id.ui_dest_a, current)
    }

    @Test
    fun callsAfterStateSavedRunOnceResumed() {
        start()
        val a = page()
        // Pausing and stopping saves the fragment state, so an immediate fragment transaction
        // would not be allowed.
        controller.pause().stop()
        assertTrue(a.isStateSaved)
        a.jumpFragment(R.id.ui_dest_b)
        idle()
        // The jump is held back while stopped; the start page is still current.
        assertEquals(R.id.ui_dest_a, current)
        controller.start().resume()
        idle()
        assertEquals(R.id.ui_dest_b, current)
        // After resume the held jump runs once, as a normal push on top of A.
        assertEquals(R.id.ui_dest_a, previous)

        controller.pause().stop()
        // The activity-side call is held back in the same way and runs after resume.
        host.jumpFragment(HOST, R.id.ui_dest_c)
        idle()
        assertEquals(R.id.ui_dest_b, current)
        controller.start().resume()
        idle()
        assertEquals(R.id.ui_dest_c, current)
        assertEquals(R.id.ui_dest_b, previous)
    }

    @Test
    fun setPageBackNavigatesUp() {
        start()
        go(R.id.ui_dest_b)
        var clicks = 0
        // Adds a fresh TitleBarLayout to the current page and returns its left icon. setPageBack
        // wires the icon with or without navigate-up, plus a counting block.
        fun titleBar(up: Boolean) = TitleBarLayout(host).also {
            (page().requireView() as ViewGroup).addView(it)
            it.setPageBack(isNavigateUp = up) { clicks++ }
        }.findViewById<View>(R.id.titleBarIvLeft)

        // Without navigate-up the click only runs the block, so B stays current.
        titleBar(false).performClick()
        idle()
        assertEquals(R.id.ui_dest_b, current)
        titleBar(true).performClick()
        idle()
        // Both clicks ran the block; only the second also navigated up from B to A.
        assertEquals(2, clicks)
        assertEquals(R.id.ui_dest_a, current)
    }

    companion object {
        const val HOST = 0x7e0002
    }
}
