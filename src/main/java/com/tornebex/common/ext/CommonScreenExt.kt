package com.tornebex.common.ext

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import kotlin.math.roundToInt

/**
 * Each size is read once on first access and then cached, so rotation or window resizing is not
 * picked up later.
 */
val appScreenWidth by lazy { ScreenUtils.getAppScreenWidth() }

val appScreenHeight by lazy { ScreenUtils.getAppScreenHeight() }

val screenWidth by lazy { ScreenUtils.getScreenWidth() }

val screenHeight by lazy { ScreenUtils.getScreenHeight() }

/** 获取状态栏高度-像素值 */
val Context.getStatusBarHeight: Int
    get() = if (this is Activity) statusBarHeight else ImmersionBar.getStatusBarHeight(this)

/**
 * 将pt值转换为px值（注意：只做宽的适配）
 *
 * px to pt:
 * 以UI设计图上的375宽度为基准，与当前设备的像素宽度为比例，进行布局比例运算
 * 该方法解决了使用dp方式布局时，在不同分辨率大小的手机上不适配，界面元素变形问题
 *
 * @receiver Float
 * @return Float
 */
val Float.pt2px: Float get() = appScreenWidth / 375f * this

/**
 * The result is rounded to the nearest pixel; for example, on a 1080 px wide screen, 10 pt gives
 * 1080/375*10 = 28.8, which rounds to 29.
 */
val Int.pt2px: Int get() = this.toFloat().pt2px.roundToInt()

/**
 * 将pt值转换为dp值（注意：只做宽的适配）
 *
 * px to dp
 * 以UI设计图上的375宽度为基准，与当前设备的像素宽度为比例，进行布局比例运算
 * 该方法解决了使用dp方式布局时，在不同分辨率大小的手机上不适配，界面元素变形问题
 *
 * @receiver Float
 * @return Int
 */
val Float.pt2dp: Int get() = SizeUtils.px2dp(pt2px)

/**
 * The scaling is based on width only, so heights converted this way do not follow the screen's
 * aspect ratio.
 */
val Int.pt2dp: Int get() = this.toFloat().pt2dp

/**
 * 像素转dp
 *
 * @receiver Float
 * @return Int
 */
val Float.px2dp: Int get() = SizeUtils.px2dp(this)

val Int.px2dp: Int get() = this.toFloat().px2dp
