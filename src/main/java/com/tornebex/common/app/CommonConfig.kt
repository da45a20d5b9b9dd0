/*
 * Gathers app, device, locale and ad-slot values in one singleton. Nearly every property is
 * computed on first read through lazy and then kept for the life of the process, and networkType
 * is the only one recomputed on each access. The ad codes all come from one cached config object
 * that is read once.
 */
package com.tornebex.common.app

import android.os.Build
import com.tornebex.common.utils.CommonCacheUtils
import com.tornebex.common.utils.NetUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.RomUtils
import java.net.URLEncoder
import java.util.TimeZone

object CommonConfig {

    val versionName: String by lazy { AppUtils.getAppVersionName() }
    val versionCode by lazy { AppUtils.getAppVersionCode() }

    val packageName: String by lazy { AppUtils.getAppPackageName() }
    val systemVersion by lazy { DeviceUtils.getSDKVersionName() }
    /**
     * URL-encoded as UTF-8 so the model can go into a query string, so "Pixel 7" becomes
     * "Pixel+7".
     */
    val deviceModel by lazy { URLEncoder.encode(DeviceUtils.getModel(), "UTF-8") }
    val deviceName by lazy { Build.DEVICE ?: deviceModel }

    /**
     * A plain getter rather than lazy, so a change of network shows up on the next read.
     */
    val networkType: String get() = NetUtils.getNetType()
    val localLanguage by lazy { LanguageUtils.getAppContextLanguage().language }
    val localCountry by lazy { LanguageUtils.getAppContextLanguage().country }
    /**
     * Uses the short standard-time name, ignoring daylight saving.
     */
    val timeZone by lazy { TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) }

    val appName by lazy { AppUtils.getAppName() }
    val androidId by lazy { DeviceUtils.getAndroidID() }
    val macAddress by lazy { DeviceUtils.getMacAddress() }

    val romInfo by lazy { RomUtils.getRomInfo() }

    /**
     * 荣耀设备与华为厂商行为一致
     */
    val isHuaWei by lazy { romInfo.name == "honor" || RomUtils.isHuawei() }

    /**
     * Read from the cache once. Each ad code below trims its own field and keeps that value even
     * if the cache changes later.
     */
    private val tpAdConfig by lazy { CommonCacheUtils.tpAdConfig }

    /**
     * 开屏广告
     */
    val tpSplashAdCode by lazy { tpAdConfig.splashAdCode.trim() }

    /**
     * 插页广告
     */
    val tpInsertAdCode by lazy { tpAdConfig.insertAdCode.trim() }

    /**
     * 激励广告
     */
    val tpRewardAdCode by lazy { tpAdConfig.rewardAdCode.trim() }

    /**
     * 金币页 原生广告
     */
    val tpCoinNativeAdCode by lazy { tpAdConfig.coinNativeAdCode.trim() }

    /**
     * 除了金币页之外的界面 原生广告
     */
    val tpOtherNativeAdCode by lazy { tpAdConfig.otherNativeAdCode.trim() }

    /**
     * 退出弹窗 原生广告
     */
    val tpExitNativeAdCode by lazy { tpAdConfig.exitNativeAdCode.trim() }

    /**
     * 淘宝福利激励广告
     */
    val tpTbCouponRewardAdCode by lazy { tpAdConfig.tbCouponRewardAdCode.trim() }
}
