/*
 * Tests of CommonReportHelper against a local NetTestServer. By default the server answers every
 * request with code 200 and records each request as a map of its parameters plus its path.
 * reportAction raises the counter for that action in CommonCacheUtils and sends the new value as
 * number. uploadEquip posts identifiers only while its flags allow it and clears them on success.
 * tmpStatic sends action and ext. Callbacks are appended to results, and tests wait on its size
 * because requests finish off the test thread.
 */
package com.tornebex.common.utils

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.tornebex.common.NetTestServer
import com.tornebex.common.data.bean.ResultResponse
import com.tornebex.common.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonReportHelperTest {
    /**
     * A test can swap the reply lambda through server.reply.
     */
    private val server = NetTestServer { 200 to """{"code":200}""" }
    private val results = mutableListOf<ResultResponse>()
    /**
     * Ten action names: request, show and click for each of five ad kinds.
     */
    private val actions = listOf("reward", "splash", "insert", "native", "banner")
        .flatMap { ad -> listOf("request", "show", "click").map { "${ad}_$it" } }

    @After
    fun tearDown() = server.close()

    /** Each ad action's own counter in CommonCacheUtils, e.g. reward_show: rewardShowCount. */
    private fun counts() = actions.associateWith { action ->
        val name = action.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }
        // Each name maps to a getter, for example reward_show to getRewardShowCount, which is
        // called by reflection.
        CommonCacheUtils.javaClass.getMethod("get${name}Count").invoke(CommonCacheUtils) as Int
    }

    private fun report(action: String): Map<String, String> {
        // The wait is for one result more than there were before this call. The last recorded
        // request is the one just sent.
        val n = results.size
        CommonReportHelper.reportAction(server.url + "/report", action, "net1", "src1", "pl1") { results += it }
        waitUntil { results.size == n + 1 }
        return server.requests.last()
    }

    private fun upload(upId: String = "", equip: Boolean = true, withUpId: Boolean = true) {
        CommonCacheUtils.isUploadEquip = equip
        CommonCacheUtils.isUploadEquipWithUpId = withUpId
        // UP_ID is stored in the SPUtils store named anythink_sdk, which is where uploadEquip is
        // expected to read it from.
        SPUtils.getInstance("anythink_sdk").put("UP_ID", upId)
        CommonReportHelper.uploadEquip(server.url + "/equip") { results += it }
    }

    @Test
    fun reportSendsActionNumberAndIds() {
        val before = CommonCacheUtils.rewardShowCount
        val sent = report(CommonReportHelper.ACTION_REWARD_SHOW)
        val ids = mapOf("network_placement_id" to "net1", "ad_source_id" to "src1", "placement_id" to "pl1")
        // number is the counter after it has been raised, so it is one more than before.
        assertEquals(mapOf("action" to "reward_show", "number" to "${before + 1}", "path" to "/report") + ids, sent)
        assertTrue(results.single().isSuccess)
    }

    @Test
    fun eachActionCountsOnItsOwnInitSendsOpenDayUnknownSendsOne() {
        for (action in actions) {
            val before = counts()
            val sent = report(action)
            // Only the counter of the reported action changes, and by exactly one.
            val expected = before + (action to before.getValue(action) + 1)
            assertEquals(action, expected, counts())
            assertEquals(action, "${expected[action]}", sent["number"])
        }
        // 60 hours is 2.5 days, so the app-init report sends open day 3.
        MmkvHelper.putLong("APP_FIRST_OPEN", System.currentTimeMillis() - 60 * 60 * 60 * 1000L)
        assertEquals("3", report(CommonReportHelper.ACTION_APP_INIT)["number"])
        val before = counts()
        // An unknown action sends 1 and leaves every counter as it was.
        assertEquals("1", report("other")["number"])
        assertEquals(before, counts())
    }

    @Test
    fun uploadEquipPostsIdentifiersOnceAndClearsFlags() {
        // Cleared so the test can see the OAID filled in, sent and stored.
        CommonCacheUtils.umOaid = ""
        upload("U1")
        waitUntil { results.size == 1 }
        val sent = server.requests.single()
        assertEquals("U1", sent["upid"])
        assertTrue(sent.getValue("OAID").isNotBlank())
        assertEquals(CommonCacheUtils.umOaid, sent["OAID"])
        // The same value is sent under both OAID and oaid.
        assertEquals(sent["OAID"], sent["oaid"])
        assertFalse(CommonCacheUtils.isUploadEquip || CommonCacheUtils.isUploadEquipWithUpId)
        // With both flags now false, the callback gets 200 straight away and no second request is
        // made.
        CommonReportHelper.uploadEquip(server.url + "/equip") { results += it }
        assertEquals(200, results.last().status)
        assertEquals(1, server.requests.size)
    }

    @Test
    fun uploadEquipSkipsByFlagsKeepsFlagsOnFailure() {
        // A non-empty upId with withUpId false, and then equip false, each skip sending and answer
        // 200 at once.
        upload("U1", withUpId = false)
        upload(equip = false)
        assertEquals(listOf(200, 200), results.map { it.status })
        assertTrue(server.requests.isEmpty())
        results.clear()

        // A body code of 500 counts as failure: the callback is not called and both flags keep
        // their values.
        server.reply = { 200 to """{"code":500}""" }
        upload()
        waitUntil { server.requests.size == 1 }
        // The sleep and main-looper idle give any posted callback time to arrive before the test
        // checks that none did.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.isEmpty())
        assertTrue(CommonCacheUtils.isUploadEquip && CommonCacheUtils.isUploadEquipWithUpId)

        server.reply = { 200 to """{"code":200}""" }
        upload()
        waitUntil { results.size == 1 }
        // An empty upId is sent as "". Success then clears only isUploadEquip and leaves
        // isUploadEquipWithUpId true.
        assertEquals("", server.requests.last()["upid"])
        assertFalse(CommonCacheUtils.isUploadEquip)
        assertTrue(CommonCacheUtils.isUploadEquipWithUpId)
    }

    @Test
    fun tmpStaticSendsActionAndExt() {
        CommonReportHelper.tmpStatic(server.url + "/tmp", "user_info", "e1") { results += it }
        waitUntil { results.size == 1 }
        assertEquals(mapOf("path" to "/tmp", "action" to "user_info", "ext" to "e1"), server.requests.single())
    }
}
