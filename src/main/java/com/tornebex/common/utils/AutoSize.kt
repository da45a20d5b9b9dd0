package com.tornebex.common.utils

import android.content.res.Resources
import com.blankj.utilcode.util.AdaptScreenUtils

/**
 * 屏幕适配：以 375pt 设计宽度适配，与 pt2px 的换算一致
 */
object AutoSize {

    /**
     * Design width in pt; e.g. on a 1080px-wide screen, 1pt is 1080 / 375 = 2.88px.
     */
    private const val DESIGN_WIDTH = 375

    /**
     * Returns the same Resources with its metrics adjusted, so 1pt is screen width / 375.
     */
    fun adaptScreen(resources: Resources): Resources =
        AdaptScreenUtils.adaptWidth(resources, DESIGN_WIDTH)
}
