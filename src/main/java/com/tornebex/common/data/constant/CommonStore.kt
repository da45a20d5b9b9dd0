/*
 * Keeps app-wide settings as mutable fields of one shared object, so readers see the last assigned
 * value; ads start hidden, audit status starts true, and bar params start null.
 */
package com.tornebex.common.data.constant

import com.gyf.immersionbar.BarParams

object CommonStore {
    /**
     * 是否展示广告
     */
    var isShowAd = false

    /**
     * 华为市场查询地址
     */
    const val HW_MARKET_QUERY_URL: String = "https://web-drcn.hispace.dbankcloud.cn/uowap/index"

    /**
     * 是否为审核状态
     */
    var isAuditStatus = true

    /**
     * 全局状态栏参数配置
     */
    var immersionBarParams: BarParams? = null
}
