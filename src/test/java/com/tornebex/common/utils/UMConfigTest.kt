/*
 * Tests the UMConfig wrapper around the analytics SDK, using the SDK's log lines captured by
 * ShadowLog to see which page events were passed on. Page tracking is expected only after init.
 * The OAID is expected from CommonCacheUtils when cached; otherwise it is fetched once from the
 * SDK and stored there.
 */
package com.tornebex.common.utils

import android.provider.Settings
import com.umeng.commonsdk.UMConfigure
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UMConfigTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun pageTrackingOnlyAfterInit() {
        // isInit is static and may have been left true by an earlier test in the same JVM, so it
        // is reset by reflection first.
        UMConfig::class.java.getDeclaredField("isInit").run {
            isAccessible = true
            setBoolean(null, false)
        }
        try {
            // With logging on, the SDK writes page events under the UMConfigure tag.
            UMConfigure.setLogEnabled(true)
            // Before init this call must leave no log line.
            UMConfig.onPageFragmentStart("before")
            UMConfig.init("key", "channel", logEnabled = true)
            UMConfig.onPageFragmentStart("after")
            UMConfig.onPageFragmentEnd("after")
            val logs = ShadowLog.getLogsForTag("UMConfigure").map { it.msg }
            assertFalse(logs.any { "before" in it })
            assertTrue(logs.containsAll(listOf("page start after (AUTO)", "page end after (AUTO)")))
        } finally {
            UMConfigure.setLogEnabled(false)
        }
    }

    @Test
    fun oaidFromCacheElseOnceFromSdkThenCached() {
        // Emptying the cache forces the SDK path.
        CommonCacheUtils.umOaid = ""
        val answers = mutableListOf<String>()
        UMConfig.getUmOaid { answers += it }
        // The callback is expected synchronously and exactly once.
        assertEquals(1, answers.size)
        assertTrue(answers[0].isNotBlank())
        assertEquals(answers[0], CommonCacheUtils.umOaid)
        CommonCacheUtils.umOaid = "cached"
        UMConfig.getUmOaid { answers += it }
        assertEquals("cached", answers.last())
        assertEquals(2, answers.size)
    }

    @Test
    fun testDeviceInfoHasDeviceIdAndMac() {
        // ANDROID_ID is set so that device_id has a known value to compare.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        val json = JSONObject(UMConfig.getTestDeviceInfo())
        assertEquals("abc123", json.getString("device_id"))
        // Only the key's presence is checked, not its value.
        assertTrue(json.has("mac"))
    }
}
