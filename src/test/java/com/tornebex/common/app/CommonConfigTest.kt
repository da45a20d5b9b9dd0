/*
 * Checks that CommonConfig takes version, package, app name and locale from the running
 * Robolectric app. It also checks that the ad codes come from the stored ad config with
 * surrounding whitespace removed.
 */
package com.tornebex.common.app

import com.tornebex.common.data.bean.AdCodeResponse
import com.tornebex.common.utils.CommonCacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonConfigTest {

    @Test
    fun valuesComeFromTheRunningApp() {
        with(CommonConfig) {
            // The expected values are those of the test build's manifest and resources;
            // Robolectric's default locale is en-US.
            assertEquals(listOf("1.0.0", 1L, "com.tornebex.common", "Common Example"),
                listOf(versionName, versionCode.toLong(), packageName, appName))
            assertEquals(listOf("en", "US"), listOf(localLanguage, localCountry))
            assertFalse(isHuaWei)
        }
    }

    @Test
    fun adCodesAreTrimmedFromTheStoredConfig() {
        // stored before anything reads the ad codes, as the app's start does
        CommonCacheUtils.tpAdConfig = AdCodeResponse(" s ", "i\n", " r", "c ", "\to", "e ", " t ")
        with(CommonConfig) {
            // Spaces, tabs and newlines on either side are dropped: " s " gives "s", "\to" gives
            // "o" and "i\n" gives "i".
            assertEquals(listOf("s", "i", "r", "c", "o", "e", "t"), listOf(tpSplashAdCode, tpInsertAdCode,
                tpRewardAdCode, tpCoinNativeAdCode, tpOtherNativeAdCode, tpExitNativeAdCode, tpTbCouponRewardAdCode))
        }
    }
}
