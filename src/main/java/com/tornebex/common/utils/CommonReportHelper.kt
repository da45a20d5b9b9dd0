/*
 * Sends ad events, app-launch events and device identifiers to URLs the caller supplies, using
 * FlyHttp, and hands each resulting ResultResponse back through a callback. reportAction first
 * raises a per-action counter through getActionNum and sends the new value with the event.
 * tmpStatic sends an action with a free-form ext string and no counter. uploadEquip decides
 * whether to upload from two CommonCacheUtils flags and a stored UP_ID, fetches the OAID
 * asynchronously, then posts through uploadEquipStart. uploadEquipStart clears those flags only
 * after a successful response, and all shared state lives in CommonCacheUtils.
 */
package com.tornebex.common.utils

import com.tornebex.common.app.CommonConfig
import com.tornebex.common.data.bean.ResultResponse
import com.tornebex.common.ext.stringCallback
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.tiamosu.fly.http.FlyHttp

/**
 * Holds no state of its own: every counter and flag it reads or changes sits in CommonCacheUtils,
 * so calls from any caller share one count per action.
 */
object CommonReportHelper {

    /**
     * 启动APP
     */
    const val ACTION_APP_INIT = "init"

    /**
     * 激励视频链接
     */
    const val ACTION_REWARD_REQUEST = "reward_request"

    /**
     * 激励视频展示成功
     */
    const val ACTION_REWARD_SHOW = "reward_show"

    /**
     * 激励视频点击
     */
    const val ACTION_REWARD_CLICK = "reward_click"

    /**
     * 开屏广告链接
     */
    const val ACTION_SPLASH_REQUEST = "splash_request"

    /**
     * 开屏广告展示成功
     */
    const val ACTION_SPLASH_SHOW = "splash_show"

    /**
     * 开屏广告点击
     */
    const val ACTION_SPLASH_CLICK = "splash_click"

    /**
     * 插屏广告链接
     */
    const val ACTION_INSERT_REQUEST = "insert_request"

    /**
     * 插屏广告展示成功
     */
    const val ACTION_INSERT_SHOW = "insert_show"

    /**
     * 插屏广告点击
     */
    const val ACTION_INSERT_CLICK = "insert_click"

    /**
     * native广告链接
     */
    const val ACTION_NATIVE_REQUEST = "native_request"

    /**
     * native广告展示成功
     */
    const val ACTION_NATIVE_SHOW = "native_show"

    /**
     * native广告点击
     */
    const val ACTION_NATIVE_CLICK = "native_click"

    /**
     * 横幅广告链接
     */
    const val ACTION_BANNER_REQUEST = "banner_request"

    /**
     * 横幅广告展示成功
     */
    const val ACTION_BANNER_SHOW = "banner_show"

    /**
     * 横幅广告点击
     */
    const val ACTION_BANNER_CLICK = "banner_click"

    /**
     * 行为数据上报
     *
     * @param action              行为
     * @param networkPlacementId  第三方广告 id
     * @param adSourceId          第三方广告 ad_source_id
     * @param placementId         第三方广告 placement_id
     * @param onResult            回调
     */
    fun reportAction(
        url: String,
        action: String,
        networkPlacementId: String,
        adSourceId: String,
        placementId: String,
        isPrintEnable: Boolean = false,
        onResult: (result: ResultResponse) -> Unit
    ) {
        // Computing the number has a side effect: for a known ad action the counter goes up before
        // the request is sent, so it counts attempts even when the request then fails. Example:
        // rewardShowCount at 2 becomes 3, and number=3 is sent.
        val number = getActionNum(action)
        LogUtils.iTag("ReportAction", "action:$action   number:$number")
        // A GET carrying every value as a query parameter, with retry count zero; the parsed
        // result goes straight to onResult whether or not it reports success.
        FlyHttp.get(url)
            .params("action", action)
            .params("number", number.toString())
            .params("network_placement_id", networkPlacementId)
            .params("ad_source_id", adSourceId)
            .params("placement_id", placementId)
            .retryCount(0)
            .setPrintEnable(isPrintEnable)
            .build()
            .execute(stringCallback(false) {
                this.onResult { result -> onResult(result) }
            })
    }


    /**
     * 获取透传，上传设备信息接口
     *
     * 上传条件：如果upid不为空且没有调用过上传设备信息接口，就要调用上传设备信息接口
     * 上传条件：如果使用upid接口安装app首次打开，且没有调用过上传设备信息接口就要调用上传设备信息接口
     */
    fun uploadEquip(
        url: String,
        isPrintEnable: Boolean = false,
        onResult: (ResultResponse) -> Unit = {}
    ) {
        // First gate: once this flag is false the method reports success to the caller without any
        // network call.
        if (!CommonCacheUtils.isUploadEquipWithUpId) {
            onResult(ResultResponse(status = ResultResponse.SUCCESS_CODE))
            return
        }

        // Reads the UP_ID kept in the "anythink_sdk" preferences; the elvis keeps upId a non-null
        // String so the blank checks below always have a value to test.
        val upId = SPUtils.getInstance("anythink_sdk").getString("UP_ID") ?: ""

        // Second gate: the upload goes ahead if the first-upload flag is still set or a UP_ID
        // exists. Only when both are absent is success reported without sending.
        if (!CommonCacheUtils.isUploadEquip && upId.isBlank()) {
            onResult(ResultResponse(status = ResultResponse.SUCCESS_CODE))
            return
        }

        // The request is built only inside the OAID callback, so onResult is reached
        // asynchronously, after the OAID arrives.
        UMConfig.getUmOaid { oaId ->
            uploadEquipStart(url, upId, isPrintEnable, onResult, oaId)
        }
    }

    private fun uploadEquipStart(
        url: String,
        upId: String,
        isPrintEnable: Boolean,
        onResult: (ResultResponse) -> Unit,
        oaId: String
    ) {
        // Each device identifier goes out twice, under an upper-case key and a lower-case key,
        // together with mac and upid.
        FlyHttp.post(url)
            .params("ANDROIDID", CommonConfig.androidId)
            .params("IMEI", TelephoneUtils.getIMEI())
            .params("OAID", oaId)
            .params("androidid", CommonConfig.androidId)
            .params("imei", TelephoneUtils.getIMEI())
            .params("oaid", oaId)
            .params("mac", CommonConfig.macAddress)
            .params("upid", upId)
            .retryCount(0)
            .setPrintEnable(isPrintEnable)
            .build()
            .execute(stringCallback(false) {
                // On a non-success result this returns early: no flag changes and the caller's
                // onResult is not reached, so the next uploadEquip call sends again.
                this.onResult { result ->
                    if (!result.isSuccess) return@onResult

                    // After success isUploadEquip is cleared for good. isUploadEquipWithUpId is
                    // cleared only if the upload carried a UP_ID, so an upload without one leaves
                    // the first gate open for a later upload once a UP_ID is stored.
                    CommonCacheUtils.isUploadEquip = false
                    if (upId.isNotBlank()) {
                        CommonCacheUtils.isUploadEquipWithUpId = false
                    }
                    onResult(result)
                }
            })
    }

    /**
     * Sends a bare action plus the ext string. Unlike reportAction it changes no counter and sends
     * no placement ids.
     */
    fun tmpStatic(
        url: String,
        action: String,
        ext: String,
        isPrintEnable: Boolean = false,
        onResult: (result: ResultResponse) -> Unit
    ) {
        FlyHttp.get(url)
            .params("action", action)
            .params("ext", ext)
            .retryCount(0)
            .setPrintEnable(isPrintEnable)
            .build()
            .execute(stringCallback(false) {
                this.onResult { result -> onResult(result) }
            })
    }

    /**
     * 累加并返回行为的上报次数；启动APP返回打开天数，未知行为返回 1
     */
    private fun getActionNum(action: String): Int {
        // Launch uses getOpenAppDay and increments nothing here. Every other string outside the
        // listed constants maps to 1 and leaves all counters untouched.
        return when (action) {
            ACTION_APP_INIT -> CommonCacheUtils.getOpenAppDay()
            ACTION_REWARD_REQUEST -> {
                CommonCacheUtils.rewardRequestCount++
                CommonCacheUtils.rewardRequestCount
            }
            ACTION_REWARD_SHOW -> {
                CommonCacheUtils.rewardShowCount++
                CommonCacheUtils.rewardShowCount
            }
            ACTION_REWARD_CLICK -> {
                CommonCacheUtils.rewardClickCount++
                CommonCacheUtils.rewardClickCount
            }
            ACTION_SPLASH_REQUEST -> {
                CommonCacheUtils.splashRequestCount++
                CommonCacheUtils.splashRequestCount
            }
            ACTION_SPLASH_SHOW -> {
                CommonCacheUtils.splashShowCount++
                CommonCacheUtils.splashShowCount
            }
            ACTION_SPLASH_CLICK -> {
                CommonCacheUtils.splashClickCount++
                CommonCacheUtils.splashClickCount
            }
            ACTION_INSERT_REQUEST -> {
                CommonCacheUtils.insertRequestCount++
                CommonCacheUtils.insertRequestCount
            }
            ACTION_INSERT_SHOW -> {
                CommonCacheUtils.insertShowCount++
                CommonCacheUtils.insertShowCount
            }
            ACTION_INSERT_CLICK -> {
                CommonCacheUtils.insertClickCount++
                CommonCacheUtils.insertClickCount
            }
            ACTION_NATIVE_REQUEST -> {
                CommonCacheUtils.nativeRequestCount++
                CommonCacheUtils.nativeRequestCount
            }
            ACTION_NATIVE_SHOW -> {
                CommonCacheUtils.nativeShowCount++
                CommonCacheUtils.nativeShowCount
            }
            ACTION_NATIVE_CLICK -> {
                CommonCacheUtils.nativeClickCount++
                CommonCacheUtils.nativeClickCount
            }
            ACTION_BANNER_REQUEST -> {
                CommonCacheUtils.bannerRequestCount++
                CommonCacheUtils.bannerRequestCount
            }
            ACTION_BANNER_SHOW -> {
                CommonCacheUtils.bannerShowCount++
                CommonCacheUtils.bannerShowCount
            }
            ACTION_BANNER_CLICK -> {
                CommonCacheUtils.bannerClickCount++
                CommonCacheUtils.bannerClickCount
            }
            else -> 1
        }
    }
}
