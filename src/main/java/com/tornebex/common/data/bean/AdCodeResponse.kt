/*
 * Holds one ad slot ID for each placement in a data class that can be passed between Android
 * components as a Parcelable.
 */
package com.tornebex.common.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AdCodeResponse(
    /**
     * 开屏广告
     */
    var splashAdCode: String = "",

    /**
     * 插屏广告
     */
    var insertAdCode: String = "",

    /**
     * 激励视频广告
     */
    var rewardAdCode: String = "",

    /**
     * 返利自渲染广告ID
     */
    var coinNativeAdCode: String = "",

    /**
     * 其他页面自渲染广告ID
     */
    var otherNativeAdCode: String = "",

    /**
     * 退出应用自渲染广告ID
     */
    var exitNativeAdCode: String = "",

    /**
     * 淘宝口令红包信息页激励时间广告ID
     */
    var tbCouponRewardAdCode: String = ""
) : Parcelable
