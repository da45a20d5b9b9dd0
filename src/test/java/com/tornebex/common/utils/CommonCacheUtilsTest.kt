/*
 * Robolectric tests of CommonCacheUtils and its MMKV-backed properties. Written values must still
 * read back after initMmkv runs again on the application. The three upload flags start as true,
 * and fifteen ad counters each keep their own key. getOpenAppDay is checked against the stored
 * APP_FIRST_OPEN time.
 */
package com.tornebex.common.utils

import com.tornebex.common.ICommonApp
import com.tornebex.common.data.bean.AdCodeResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonCacheUtilsTest {

    /**
     * One day in milliseconds.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun valuesSurviveARestartOfTheStore() {
        val ads = AdCodeResponse("s", "i", "r", "c", "o", "e", "t")
        // Before anything is stored, tpAdConfig reads as a default AdCodeResponse.
        assertEquals(AdCodeResponse(), CommonCacheUtils.tpAdConfig)
        with(CommonCacheUtils) {
            deviceId = "id1"
            rewardShowCount += 2
            isUploadEquip = false
            tpAdConfig = ads
        }
        (RuntimeEnvironment.getApplication() as ICommonApp).initMmkv()
        with(CommonCacheUtils) {
            assertEquals(listOf("id1", 2, false, ads), listOf(deviceId, rewardShowCount, isUploadEquip, tpAdConfig))
        }
    }

    @Test
    fun flagsReadTrueUntilSetAndCountersKeepTheirOwnKeys() = with(CommonCacheUtils) {
        // On a fresh store all three flags read true. Setting one to false leaves the other two
        // true.
        assertTrue(isUploadEquip && isUploadEquipWithUpId && isTmpStaticUploadInfo)
        isUploadEquipWithUpId = false
        assertEquals(listOf(true, false, true), listOf(isUploadEquip, isUploadEquipWithUpId, isTmpStaticUploadInfo))
        val counters = listOf(::rewardRequestCount, ::rewardShowCount, ::rewardClickCount,
            ::splashRequestCount, ::splashShowCount, ::splashClickCount, ::insertRequestCount,
            ::insertShowCount, ::insertClickCount, ::nativeRequestCount, ::nativeShowCount,
            ::nativeClickCount, ::bannerRequestCount, ::bannerShowCount, ::bannerClickCount)
        assertTrue(counters.all { it.get() == 0 })
        // Counter i is set to i + 1, giving 1 to 15. Two counters sharing a key would overwrite
        // each other and break the list.
        counters.forEachIndexed { i, counter -> counter.set(i + 1) }
        assertEquals((1..15).toList(), counters.map { it.get() })
    }

    @Test
    fun openAppDayCountsFromTheFirstLaunch() {
        // A stored value of 0 is treated as no first-open time.
        assertNull(MmkvHelper.getLong("APP_FIRST_OPEN").takeIf { it != 0L })
        // The first call records the current time and counts as day 1. A second call on the same
        // day is still 1.
        assertEquals(1, CommonCacheUtils.getOpenAppDay())
        assertTrue(MmkvHelper.getLong("APP_FIRST_OPEN") > 0)
        assertEquals(1, CommonCacheUtils.getOpenAppDay())
        // 2.5 days ago gives day 3: two whole days have passed, plus the current day.
        MmkvHelper.putLong("APP_FIRST_OPEN", System.currentTimeMillis() - day * 5 / 2)
        assertEquals(3, CommonCacheUtils.getOpenAppDay())
        // A first-open time in the future still gives day 1.
        MmkvHelper.putLong("APP_FIRST_OPEN", System.currentTimeMillis() + day)
        assertEquals(1, CommonCacheUtils.getOpenAppDay())
    }
}
