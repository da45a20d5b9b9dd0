/*
 * Tests the app-store lookup in NetUtils against a local NetTestServer, and its naming of network
 * types through a shadowed ConnectivityManager. Each test instance creates a server and sets the
 * fly.http.redirect property, which maps a remote base address onto the server's url so the
 * lookup's requests arrive locally. tearDown clears the property and closes the server. lookUp
 * sets the server's canned reply, calls the asynchronous lookup and blocks until its callback
 * fires.
 */
package com.tornebex.common.utils

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.tiamosu.fly.http.request.base.BaseRequest
import com.tornebex.common.NetTestServer
import com.tornebex.common.app.CommonConfig
import com.tornebex.common.data.bean.HwMarketData
import com.tornebex.common.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own server and
     * redirect.
     */
    private val server = NetTestServer().also {
        System.setProperty("fly.http.redirect", "https://web-drcn.hispace.dbankcloud.cn=${it.url}")
    }

    @After
    fun tearDown() {
        // The system property is JVM-wide; leaving it set would redirect requests made by other
        // test classes.
        System.clearProperty("fly.http.redirect")
        server.close()
    }

    private fun lookUp(code: Int, body: String, block: BaseRequest<*>.() -> Unit = {}): HwMarketData? {
        server.reply = { code to body }
        // Unit means "no answer yet". A null answer is a valid result (no match) and could not be
        // told apart from still waiting.
        var answer: Any? = Unit
        // block customises the request before it is sent; the default does nothing.
        NetUtils.getAppInfoByHwMarket(baseRequest = block) { answer = it }
        waitUntil { answer != Unit }
        return answer as HwMarketData?
    }

    /**
     * Builds the store's JSON shape with one layoutData entry per package, each holding a
     * single-item dataList. For example, market("a", "b") gives two entries, for package a and
     * package b.
     */
    private fun market(vararg packages: String) =
        """{"layoutData":[${packages.joinToString(",") { """{"dataList":[{"package":"$it"}]}""" }}]}"""

    @Test
    fun lookupSendsQueryAndFindsThisApp() {
        val found = lookUp(200, market("other.app", CommonConfig.packageName))
        assertEquals(CommonConfig.packageName, found?.packageName)
        // single() also asserts that exactly one request was made.
        val sent = server.requests.single()
        assertEquals("/uowap/index", sent["path"])
        // The app name travels URL-encoded in UTF-8 after the searchApp| prefix.
        assertEquals("searchApp|" + URLEncoder.encode(CommonConfig.appName, "UTF-8"), sent["uri"])
        assertEquals("internal.getTabDetail", sent["method"])
        assertEquals("zh", sent["locale"])
    }

    @Test
    fun lookupGivesNullWithoutMatchAndTakesCallersBlock() {
        // A package that merely starts with this app's name must not count as a match.
        assertNull(lookUp(200, market("other.app", "${CommonConfig.packageName}.x")))
        // A non-JSON body and an error status must both give null rather than throwing.
        assertNull(lookUp(200, "<html>"))
        assertNull(lookUp(500, market(CommonConfig.packageName)))
        // The caller's block must win over the default locale, zh.
        lookUp(200, "{}") { params("locale", "en") }
        assertEquals("en", server.requests.last()["locale"])
    }

    @Test
    fun netTypeNamesTheConnection() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Replaces the active network info, then asks NetUtils to name it.
        fun type(type: Int, subType: Int): String {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED))
            return NetUtils.getNetType()
        }
        assertEquals("WIFI", type(ConnectivityManager.TYPE_WIFI, 0))
        assertEquals("4G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        // No active network at all must map to NETWORK_NO.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("NETWORK_NO", NetUtils.getNetType())
    }
}
