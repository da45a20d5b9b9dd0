/*
 * Robolectric tests of how CommonFragment handles network changes. A Host activity supplies a
 * frame with id HOST and records toasts instead of showing them. start() adds a Page fragment to
 * that frame, and each Page counts its refreshNetRequest calls. reconnect() drops the active
 * network and then restores it, broadcasting CONNECTIVITY_ACTION and running the main looper after
 * each step, so listening fragments see a disconnect followed by a connect. Every controller that
 * is built is kept in hosts so it can be destroyed after the test.
 */
package com.tornebex.common.ui.fragments

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.ui.activities.CommonActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonFragmentTest {

    /**
     * Its content view is one FrameLayout with id HOST, which is the container that start() and
     * the tests add pages to.
     */
    class Host : CommonActivity() {
        /**
         * Holds every message passed to showToast, in order, so a test can check that toasts
         * raised by a fragment reach the activity.
         */
        val toasts = mutableListOf<String?>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = HOST })
        }

        override fun showToast(msg: String?) {
            toasts += msg
        }
    }

    /**
     * checkNet is returned from isCheckNetChanged. Passing false gives a page that the tests
     * expect never to refresh on a reconnect.
     */
    class Page(private val checkNet: Boolean = true) : CommonFragment() {
        /**
         * Goes up after the base refreshNetRequest has run. This covers refreshes the fragment
         * starts on a reconnect and direct calls from a test.
         */
        var refreshes = 0

        override fun isCheckNetChanged() = checkNet

        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())

        override fun refreshNetRequest() {
            super.refreshNetRequest()
            refreshes++
        }
    }

    /**
     * Holds the controller of every host that was started so the After hook can destroy each one.
     * A test that destroys its hosts early also clears this list.
     */
    private val hosts = mutableListOf<ActivityController<Host>>()

    private fun start(): Pair<Host, Page> {
        // setup() takes the activity to resumed, so the fragment is added to a running host.
        val host = Robolectric.buildActivity(Host::class.java).setup().also { hosts += it }.get()
        val page = Page()
        // commitNow applies the add synchronously, so the page is attached and has its view when
        // start returns.
        host.supportFragmentManager.beginTransaction().add(HOST, page).commitNow()
        return host to page
    }

    @After
    fun destroyHosts() = hosts.forEach { it.destroy() }

    /** The connection drops, then comes back, each change broadcast as Android does. */
    private fun reconnect() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // null clears the active network first, and then the original is set back. The original is
        // read once, when the list is built, before anything changes.
        listOf(null, manager.activeNetworkInfo).forEach {
            shadowOf(manager).setActiveNetworkInfo(it)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Moving the main looper ahead one second delivers the broadcast and any delayed
            // handling before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
    }

    /**
     * Hides or shows the page in a synchronous transaction, so the hidden change has been handled
     * when this returns.
     */
    private fun Page.hidden(hide: Boolean) = parentFragmentManager.beginTransaction()
        .apply { if (hide) hide(this@hidden) else show(this@hidden) }.commitNow()

    @Test
    fun reconnectWhileHiddenRefreshesWhenShownWithStatusBar() {
        val (host, page) = start()
        page.hidden(true)
        reconnect()
        // A reconnect while the page is hidden must not refresh it yet.
        assertEquals(0, page.refreshes)

        // Cleared so the next assertion proves that showing the page sets the status-bar params
        // again.
        CommonStore.immersionBarParams = null
        page.hidden(false)
        assertTrue(page.isFlySupportVisible)
        // Showing the page runs the refresh that was held back while it was hidden, exactly once.
        assertEquals(1, page.refreshes)
        assertNotNull(CommonStore.immersionBarParams)

        page.showToast("saved")
        assertEquals(listOf("saved"), host.toasts)
    }

    @Test
    fun refreshRunsOncePerReconnectOnlyWhenListening() {
        val (host, page) = start()
        val deaf = Page(checkNet = false).also { host.supportFragmentManager.beginTransaction().add(HOST, it).commitNow() }
        reconnect()
        // Only the page that listens refreshes. The page built with checkNet false stays at 0.
        assertEquals(1 to 0, page.refreshes to deaf.refreshes)
        page.hidden(true)
        page.hidden(false)
        // Hiding and showing again with no reconnect in between adds nothing, so the pending
        // refresh was used up.
        assertEquals(1, page.refreshes)

        // a refresh the page ran itself while hidden settles the pending one
        page.hidden(true)
        reconnect()
        // This direct call raises the count to 2 and must clear the pending refresh, so showing
        // the page adds no third refresh.
        page.refreshNetRequest()
        page.hidden(false)
        assertEquals(2, page.refreshes)

        // a destroyed page stops listening
        hosts.forEach { it.destroy() }
        // Cleared so the After hook does not destroy these controllers a second time.
        hosts.clear()
        reconnect()
        // Once its host is destroyed, a reconnect leaves the page at 2.
        assertEquals(2, page.refreshes)
    }

    companion object {
        const val HOST = 0x7e0001
    }
}
