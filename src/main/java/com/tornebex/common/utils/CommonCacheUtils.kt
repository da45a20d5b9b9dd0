/*
 * Persists app-wide state in key-value storage through MmkvHelper, and none of it is held in
 * memory here: every property get reads from storage and every set writes to it. Missing strings
 * read as "", the upload flags pass true as their fallback, and the ad config falls back to a
 * fresh AdCodeResponse, so deviceId is the only value that can be null. getOpenAppDay saves the
 * first-open time on its first call, and later calls count days from that moment.
 */
package com.tornebex.common.utils

import com.tornebex.common.data.bean.AdCodeResponse
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils

object CommonCacheUtils {
    /**
     * Values are saved under these key strings, so renaming a key loses whatever was already saved
     * under the old name.
     */
    private const val KEY_CAL_DEVICE_ID = "KEY_CAL_DEVICE_ID" //设备id

    private const val LAST_VERSION_NAME = "LAST_VERSION_NAME" //最后一次打开的版本名

    private const val TP_AD_CONFIG = "TP_AD_CONFIG" //广告配置

    private const val APP_FIRST_OPEN = "APP_FIRST_OPEN" //app首次打开时间
    private const val REWARD_REQUEST_COUNT = "REWARD_REQUEST_COUNT" //激励视频请求次数
    private const val REWARD_SHOW_COUNT = "REWARD_SHOW_COUNT" //激励视频展现次数
    private const val REWARD_CLICK_COUNT = "REWARD_CLICK_COUNT" //激励视频点击次数
    private const val SPLASH_REQUEST_COUNT = "SPLASH_REQUEST_COUNT" //开屏广告请求次数
    private const val SPLASH_SHOW_COUNT = "SPLASH_SHOW_COUNT" //开屏广告展现次数
    private const val SPLASH_CLICK_COUNT = "SPLASH_CLICK_COUNT" //开屏广告点击次数
    private const val INSERT_REQUEST_COUNT = "INSERT_REQUEST_COUNT" //插屏广告请求次数
    private const val INSERT_SHOW_COUNT = "INSERT_SHOW_COUNT" //插屏广告展现次数
    private const val INSERT_CLICK_COUNT = "INSERT_CLICK_COUNT" //插屏广告点击次数
    private const val NATIVE_REQUEST_COUNT = "NATIVE_REQUEST_COUNT" //原生模板广告请求次数
    private const val NATIVE_SHOW_COUNT = "NATIVE_SHOW_COUNT" //原生模板广告展现次数
    private const val NATIVE_CLICK_COUNT = "NATIVE_CLICK_COUNT" //原生模板广告点击次数
    private const val BANNER_REQUEST_COUNT = "BANNER_REQUEST_COUNT" //banner广告请求次数
    private const val BANNER_SHOW_COUNT = "BANNER_SHOW_COUNT" //banner广告展现次数
    private const val BANNER_CLICK_COUNT = "BANNER_CLICK_COUNT" //banner广告点击次数

    private const val UM_OAID = "UM_OAID"
    private const val UPLOAD_EQUIP = "NEW_UPLOAD_EQUIP"
    private const val UPLOAD_EQUIP_WITH_UPID = "UPLOAD_EQUIP_WITH_UPID"
    private const val TMP_STATIC_UPLOAD_USER = "TMP_STATIC_UPLOAD_USER"

    /**
     * Null when no id has been stored; CommonDeviceUtils reads this first and treats a blank value
     * as missing.
     */
    var deviceId: String?
        get() = MmkvHelper.getString(KEY_CAL_DEVICE_ID)
        set(value) = MmkvHelper.putString(KEY_CAL_DEVICE_ID, value)

    var lastVersionName: String
        get() = MmkvHelper.getString(LAST_VERSION_NAME) ?: ""
        set(value) = MmkvHelper.putString(LAST_VERSION_NAME, value)

    /**
     * 获取 app 打开天数（自首次打开后的第几天）
     */
    fun getOpenAppDay(): Int {
        // A stored 0 is taken to mean the app has never been opened, so this first call saves the
        // current time and reports day 1.
        val firstOpenTime = MmkvHelper.getLong(APP_FIRST_OPEN)
        if (firstOpenTime == 0L) {
            MmkvHelper.putLong(APP_FIRST_OPEN, System.currentTimeMillis())
            return 1
        }
        var timeSpan = 0
        runCatching {
            // getTimeSpan subtracts firstOpenTime from now and divides by one day, dropping the
            // remainder: an app first opened 50 hours ago gives 2, so the result is day 3.
            timeSpan = TimeUtils.getTimeSpan(System.currentTimeMillis(), firstOpenTime, TimeConstants.DAY).toInt()
            // A first-open time in the future, for example after the clock is moved back, gives a
            // negative span, and clamping it keeps the result at day 1.
            if (timeSpan <= 0) {
                timeSpan = 0
            }
            timeSpan += 1
        }
        // If the calculation throws, runCatching swallows the exception before timeSpan is set, so
        // 0 is returned instead of a day number.
        return timeSpan
    }

    /**
     * Each get goes back to storage, so to keep a change to the config, assign the object back
     * through the setter.
     */
    var tpAdConfig: AdCodeResponse
        get() = MmkvHelper.getParcelable(TP_AD_CONFIG, AdCodeResponse::class.java) ?: AdCodeResponse()
        set(value) = MmkvHelper.putParcelable(TP_AD_CONFIG, value)

    /**
     * Each counter is a plain stored Int that starts from whatever MmkvHelper.getInt gives for a
     * missing key. Incrementing one, as in rewardShowCount++, is a separate read followed by a
     * write. Nothing in this object resets the counters, so a caller must assign 0 to clear one.
     */
    var rewardRequestCount: Int
        get() = MmkvHelper.getInt(REWARD_REQUEST_COUNT)
        set(value) = MmkvHelper.putInt(REWARD_REQUEST_COUNT, value)
    var rewardShowCount: Int
        get() = MmkvHelper.getInt(REWARD_SHOW_COUNT)
        set(value) = MmkvHelper.putInt(REWARD_SHOW_COUNT, value)
    var rewardClickCount: Int
        get() = MmkvHelper.getInt(REWARD_CLICK_COUNT)
        set(value) = MmkvHelper.putInt(REWARD_CLICK_COUNT, value)
    var splashRequestCount: Int
        get() = MmkvHelper.getInt(SPLASH_REQUEST_COUNT)
        set(value) = MmkvHelper.putInt(SPLASH_REQUEST_COUNT, value)
    var splashShowCount: Int
        get() = MmkvHelper.getInt(SPLASH_SHOW_COUNT)
        set(value) = MmkvHelper.putInt(SPLASH_SHOW_COUNT, value)
    var splashClickCount: Int
        get() = MmkvHelper.getInt(SPLASH_CLICK_COUNT)
        set(value) = MmkvHelper.putInt(SPLASH_CLICK_COUNT, value)
    var insertRequestCount: Int
        get() = MmkvHelper.getInt(INSERT_REQUEST_COUNT)
        set(value) = MmkvHelper.putInt(INSERT_REQUEST_COUNT, value)
    var insertShowCount: Int
        get() = MmkvHelper.getInt(INSERT_SHOW_COUNT)
        set(value) = MmkvHelper.putInt(INSERT_SHOW_COUNT, value)
    var insertClickCount: Int
        get() = MmkvHelper.getInt(INSERT_CLICK_COUNT)
        set(value) = MmkvHelper.putInt(INSERT_CLICK_COUNT, value)
    var nativeRequestCount: Int
        get() = MmkvHelper.getInt(NATIVE_REQUEST_COUNT)
        set(value) = MmkvHelper.putInt(NATIVE_REQUEST_COUNT, value)
    var nativeShowCount: Int
        get() = MmkvHelper.getInt(NATIVE_SHOW_COUNT)
        set(value) = MmkvHelper.putInt(NATIVE_SHOW_COUNT, value)
    var nativeClickCount: Int
        get() = MmkvHelper.getInt(NATIVE_CLICK_COUNT)
        set(value) = MmkvHelper.putInt(NATIVE_CLICK_COUNT, value)
    var bannerRequestCount: Int
        get() = MmkvHelper.getInt(BANNER_REQUEST_COUNT)
        set(value) = MmkvHelper.putInt(BANNER_REQUEST_COUNT, value)
    var bannerShowCount: Int
        get() = MmkvHelper.getInt(BANNER_SHOW_COUNT)
        set(value) = MmkvHelper.putInt(BANNER_SHOW_COUNT, value)
    var bannerClickCount: Int
        get() = MmkvHelper.getInt(BANNER_CLICK_COUNT)
        set(value) = MmkvHelper.putInt(BANNER_CLICK_COUNT, value)

    var umOaid: String
        get() = MmkvHelper.getString(UM_OAID) ?: ""
        set(value) = MmkvHelper.putString(UM_OAID, value)
    /**
     * These three flags default to true, so each one reads true until a caller stores false.
     */
    var isUploadEquip: Boolean
        get() = MmkvHelper.getBool(UPLOAD_EQUIP, true)
        set(value) = MmkvHelper.putBool(UPLOAD_EQUIP, value)
    var isUploadEquipWithUpId: Boolean
        get() = MmkvHelper.getBool(UPLOAD_EQUIP_WITH_UPID, true)
        set(value) = MmkvHelper.putBool(UPLOAD_EQUIP_WITH_UPID, value)
    var isTmpStaticUploadInfo: Boolean // 是否上传过userInfo
        get() = MmkvHelper.getBool(TMP_STATIC_UPLOAD_USER, true)
        set(value) = MmkvHelper.putBool(TMP_STATIC_UPLOAD_USER, value)
}
