package com.tornebex.common.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.ui.activities.CommonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonFragmentTest {

    class Host : CommonActivity() {
        val toasts = mutableListOf<String?>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = HOST })
        }

        override fun showToast(msg: String?) {
            toasts += msg
        }
    }

    class Page : CommonFragment() {
        var refreshes = 0

        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(requireContext())

        override fun refreshNetRequest() {
            super.refreshNetRequest()
            refreshes++
        }
    }

    private fun start(): Pair<Host, Page> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val page = Page()
        host.supportFragmentManager.beginTransaction().add(HOST, page).commitNow()
        return host to page
    }

    private fun Page.hidden(hide: Boolean) = parentFragmentManager.beginTransaction()
        .apply { if (hide) hide(this@hidden) else show(this@hidden) }.commitNow()

    @Test
    fun reconnectWhileHiddenRefreshesWhenShownWithStatusBar() {
        val (host, page) = start()
        page.hidden(true)
        page.onNetReConnect()
        assertEquals(0, page.refreshes)

        CommonStore.immersionBarParams = null
        page.hidden(false)
        assertTrue(page.isFlySupportVisible)
        assertEquals(1, page.refreshes)
        assertNotNull(CommonStore.immersionBarParams)

        page.showToast("saved")
        assertEquals(listOf("saved"), host.toasts)
    }

    @Test
    fun refreshRunsOncePerReconnect() {
        val (_, page) = start()
        page.onNetReConnect()
        assertEquals(1, page.refreshes)
        page.hidden(true)
        page.hidden(false)
        assertEquals(1, page.refreshes)

        // a refresh the page ran itself while hidden settles the pending one
        page.hidden(true)
        page.onNetReConnect()
        page.refreshNetRequest()
        page.hidden(false)
        assertEquals(2, page.refreshes)
    }

    companion object {
        const val HOST = 0x7e0001
    }
}
