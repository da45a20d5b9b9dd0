/*
 * Wraps the Umeng analytics SDK. init registers the app key and channel, switches page collection
 * to automatic, sets logging, and records that it ran. Fragment page start and end events are
 * forwarded only after init. The OAID comes from CommonCacheUtils when a non-blank value is stored
 * there; otherwise it is requested from the SDK and stored. getTestDeviceInfo packs the device id
 * and MAC address into a JSON string.
 */
package com.tornebex.common.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig
import org.json.JSONObject

object UMConfig {
    private var isInit = false

    fun init(
        appKey: String,
        channel: String,
        pushSecret: String? = null,
        logEnabled: Boolean = false
    ) {
        isInit = true
        UMConfigure.init(
            Utils.getApp(),
            appKey,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            pushSecret
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(logEnabled)
    }

    fun onPageFragmentStart(fragmentTag: String) {
        if (isInit) {
            //手动埋点Fragment
            MobclickAgent.onPageStart(fragmentTag)
        }
    }

    fun onPageFragmentEnd(fragmentTag: String) {
        if (isInit) {
            //手动埋点Fragment
            MobclickAgent.onPageEnd(fragmentTag)
        }
    }

    fun getUmOaid(block: (oaid: String) -> Unit) {
        if (CommonCacheUtils.umOaid.isNotBlank()) {
            block.invoke(CommonCacheUtils.umOaid)
            return
        }

        try {
            UMConfigure.getOaid(Utils.getApp()) { oaid ->
                CommonCacheUtils.umOaid = oaid.orEmpty()
                block.invoke(oaid.orEmpty())
            }
        } catch (e: Throwable) {
            // If the request throws, block is still called once, with an empty string.
            block.invoke("")
        }
    }

    fun getTestDeviceInfo(): String {
        return JSONObject().apply {
            // An entry stays null when its lookup throws. org.json's put with a null value leaves
            // the key out, so a complete failure gives "{}".
            val deviceInfo = arrayOfNulls<String>(2)
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(Utils.getApp())
                deviceInfo[1] = DeviceConfig.getMac(Utils.getApp())
            } catch (e: Exception) {
            }
            put("device_id", deviceInfo[0])
            put("mac", deviceInfo[1])
        }.toString()
    }

    private fun checkConfig(): Boolean {
        if (!isInit) {
            LogUtils.eTag("UMConfig", "Config is not init，u should call init first!")
            return false
        }
        return true
    }
}
