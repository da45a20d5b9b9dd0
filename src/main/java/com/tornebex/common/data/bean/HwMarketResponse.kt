package com.tornebex.common.data.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 华为应用市场搜索结果（只取用到的字段）
 */
@Keep
data class HwMarketResponse(
    val layoutData: List<HwMarketLayout> = emptyList()
)

/**
 * 搜索结果中的一个布局块
 */
@Keep
data class HwMarketLayout(
    val dataList: List<HwMarketData> = emptyList()
)

/**
 * 搜索到的一个应用
 */
@Keep
data class HwMarketData(
    /**
     * 应用包名，市场 JSON 中的字段名为 "package"
     */
    @SerializedName("package")
    val packageName: String = ""
)
