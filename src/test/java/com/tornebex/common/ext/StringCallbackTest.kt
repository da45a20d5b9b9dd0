/*
 * Sends real HTTP GETs through FlyHttp to a local NetTestServer and checks what stringCallback
 * turns each reply into. A success JSON is split into code, msg and raw data. Parse errors, server
 * errors, timeouts and offline requests become localized messages. The loading dialog or a
 * LoadingAction receiver is shown and hidden around each request. onResult collects each
 * ResultResponse and onFinish counts completions, so waitUntil can block until the expected number
 * of requests have ended.
 */
package com.tornebex.common.ext

import android.net.ConnectivityManager
import android.os.Looper
import com.tiamosu.fly.base.action.LoadingAction
import com.tiamosu.fly.base.dialog.loading.LoadingConfig
import com.tiamosu.fly.http.FlyHttp
import com.tornebex.common.NetTestServer
import com.tornebex.common.R
import com.tornebex.common.data.bean.ResultResponse
import com.tornebex.common.example.ExampleActivity
import com.tornebex.common.waitUntil
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StringCallbackTest {
    /**
     * Holds the /slow handler until released, or for at most 5 s, so a request can be kept in
     * flight.
     */
    private val gate = CountDownLatch(1)
    /**
     * Any other path answers with the success JSON.
     */
    private val server = NetTestServer {
        when (it.requestURI.path) {
            "/slow" -> gate.await(5, TimeUnit.SECONDS).let { 200 to "{}" }
            "/text" -> 200 to "not json"
            "/err" -> 500 to "down"
            else -> 200 to """{"code":200,"msg":"ok","data":{"n":1}}"""
        }
    }
    private val results = mutableListOf<ResultResponse>()
    private var finishes = 0

    @After
    fun tearDown() {
        // Releasing the gate first lets a waiting /slow handler return, so the server can close.
        gate.countDown()
        server.close()
    }

    /**
     * The receiver decides where loading is shown: an activity, a LoadingAction, or the test class
     * itself.
     */
    private fun Any.send(path: String, showLoading: Boolean = true, timeOut: Long = 0) {
        FlyHttp.get(server.url + path).timeOut(timeOut).build().execute(stringCallback(showLoading) {
            onResult { results += it }
            onFinish { finishes++ }
        })
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun screenRequestGivesCodeMsgAndData() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup().get().send("/")
        waitUntil { finishes == 1 }
        val result = results.single()
        assertEquals(200, result.code)
        assertEquals("ok", result.msg)
        // data is kept as the raw JSON text of the data field, not parsed further.
        assertEquals("""{"n":1}""", result.data)
        assertTrue(result.isSuccess)
    }

    @Test
    fun failuresGiveTheErrorMessage() {
        send("/text", false)
        send("/err", false)
        // The 300 ms timeout ends before the gated /slow reply, giving a socket timeout.
        send("/slow", false, timeOut = 300)
        waitUntil { finishes == 3 }
        assertEquals(3, results.size)
        // Keying by exception class name assumes each failure produced a different exception type.
        val byError = results.associateBy { it.error!!.javaClass.simpleName }
        val notJson = byError.getValue("JSONException")
        assertFalse(notJson.isSuccess)
        assertTrue(notJson.error is JSONException)
        assertEquals(text(R.string.common_error_parse), notJson.msg)
        assertEquals(text(R.string.common_error_http), byError.getValue("HttpException").msg)
        assertEquals(text(R.string.common_error_timeout), byError.getValue("SocketTimeoutException").msg)
    }

    @Test
    fun offlineRequestIsCancelledAndAnsweredOnce() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // With no active network the request is answered locally and never reaches the server.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.send("/")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The looper is run again after a short real-time wait, so a reply posted from another
        // thread is also delivered.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(text(R.string.common_error_no_network), results.single().msg)
        assertEquals(1, finishes)
        assertTrue(server.requests.isEmpty())
        // No loading dialog was ever created for the offline request.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun loadingDialogShowsWhileRunningAndHidesOnFinish() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // The dialog appears even though the receiver is the test class and not the activity.
        send("/slow")
        // 300 ms of looper time lets the delayed dialog appear while /slow is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(dialogShowing())
        gate.countDown()
        waitUntil { finishes == 1 }
        assertFalse(dialogShowing())

        val calls = mutableListOf<Any>()
        val receiver = object : LoadingAction {
            override fun showLoading(config: LoadingConfig) {
                calls += config.delay
            }

            override fun hideLoading() {
                calls += "hide"
            }
        }
        receiver.send("/")
        waitUntil { finishes == 2 }
        receiver.send("/", showLoading = false)
        waitUntil { finishes == 3 }
        // Only the first request reached the receiver: showLoading with a delay of 300, then
        // hideLoading. With showLoading = false the second request made no calls.
        assertEquals(listOf(300L, "hide"), calls)
    }
}
