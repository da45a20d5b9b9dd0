/*
 * Maps the device's current connection to a short label and looks up this app's listing in the
 * Huawei app market. The lookup builds a GET search by app name and lets the caller adjust the
 * request. It then runs the request through a string callback and passes back the first entry
 * whose package name equals the configured one, or null.
 */
package com.tornebex.common.utils

import com.tornebex.common.app.CommonConfig
import com.tornebex.common.data.bean.HwMarketData
import com.tornebex.common.data.bean.HwMarketResponse
import com.tornebex.common.ext.stringCallback
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.NetworkUtils.NetworkType
import com.tiamosu.fly.http.FlyHttp
import com.tiamosu.fly.http.request.base.BaseRequest
import java.net.URLEncoder

object NetUtils {

    /**
     * 获取当前网络类型
     */
    fun getNetType(): String {
        // Any network type not listed here falls through to NETWORK_NO.
        return when (NetworkUtils.getNetworkType()) {
            NetworkType.NETWORK_ETHERNET -> "ETHERNET"
            NetworkType.NETWORK_WIFI -> "WIFI"
            NetworkType.NETWORK_5G -> "5G"
            NetworkType.NETWORK_4G -> "4G"
            NetworkType.NETWORK_3G -> "3G"
            NetworkType.NETWORK_2G -> "2G"
            NetworkType.NETWORK_UNKNOWN -> "UNKNOWN"
            else -> "NETWORK_NO"
        }
    }

    /**
     * 按应用名在华为应用市场搜索，回调与当前包名匹配的应用信息，未找到时回调 null
     */
    fun getAppInfoByHwMarket(
        appName: String = CommonConfig.appName,
        baseRequest: (BaseRequest<*>.() -> Unit) = {},
        isShowLoading: Boolean = false,
        callback: (HwMarketData?) -> Unit
    ) {
        // The app name is URL-encoded into the uri parameter, and the request is tried once with a
        // 2000 ms timeout.
        val request = FlyHttp.get("https://web-drcn.hispace.dbankcloud.cn/uowap/index")
            .params("uri", "searchApp|${URLEncoder.encode(appName, "UTF-8")}")
            .params("method", "internal.getTabDetail")
            .params("serviceType", "20")
            .params("reqPageNum", "1")
            .params("maxResults", "25")
            .params("version", "10.0.0")
            .params("zone", "")
            .params("locale", "zh")
            .retryCount(0)
            .timeOut(2000L)

        // Runs after the defaults are set, so the caller's block can change the prepared request
        // before it is built.
        request.baseRequest()

        request.build().execute(stringCallback(
            showLoading = isShowLoading
        ) {
            onResult { result ->
                val data = result.getResponse<HwMarketResponse>()

                // When no response object is obtained, the caller still gets exactly one callback,
                // with null.
                if (data == null) {
                    callback(null)
                    return@onResult
                }

                // Scans layouts and their entries in order and stops at the first package-name
                // match, so later duplicates are ignored.
                for (layout in data.layoutData) {
                    for (info in layout.dataList) {
                        if (CommonConfig.packageName == info.packageName) {
                            callback(info)
                            return@onResult
                        }
                    }
                }
                // Reached when results came back but no entry matched this package.
                callback(null)
            }
        })
    }
}
