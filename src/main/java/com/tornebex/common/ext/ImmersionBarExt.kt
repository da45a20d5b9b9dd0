/*
 * Styles the system bars through ImmersionBar for an activity, fragment or dialog fragment:
 * defaults are set, then the caller's block, then the resulting barParams are saved to CommonStore
 * before init applies them. The dialog variant reads the saved params so its font and icon
 * darkness follow the last configured screen.
 */
package com.tornebex.common.ext

import com.tornebex.common.R
import com.tornebex.common.data.constant.CommonStore
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.hasNavigationBar
import com.tiamosu.fly.base.BaseFlyActivity
import com.tiamosu.fly.base.BaseFlyFragment
import com.tiamosu.fly.base.dialog.BaseFlyDialogFragment

fun BaseFlyActivity.immersionBarExt(block: ImmersionBar.() -> Unit = {}) {
    ImmersionBar.with(this, false).run {
        /*
            状态栏背景颜色
         */
        statusBarColor(R.color.transparent)
        /*
            状态栏字体颜色
         */
        statusBarDarkFont(false)
        if (hasNavigationBar) {
            /*
                导航栏
             */
            navigationBarColor(R.color.white)
            navigationBarDarkIcon(true)
        }
        // Runs after the defaults so any setting in the caller's block overrides them.
        block()
        // Saved after the block so the stored params include the caller's overrides, which a later
        // dialog reads.
        CommonStore.immersionBarParams = barParams

        init()
    }
}

fun BaseFlyFragment.immersionBarExt(block: ImmersionBar.() -> Unit = {}) {
    ImmersionBar.with(this, false).run {
        /*
            状态栏背景颜色
         */
        statusBarColor(R.color.transparent)
        /*
            状态栏字体颜色
         */
        statusBarDarkFont(false)
        if (hasNavigationBar) {
            /*
                导航栏
             */
            navigationBarColor(R.color.white)
            navigationBarDarkIcon(true)
        }
        block()
        CommonStore.immersionBarParams = barParams

        init()
    }
}

fun BaseFlyDialogFragment.immersionBarExt(block: ImmersionBar.() -> Unit = {}) {
    ImmersionBar.with(this, false).run {
        // Read before this call overwrites the store below; null if no screen has stored params
        // yet, in which case dark font and icons are used.
        val immersionBarParams = CommonStore.immersionBarParams

        /*
            状态栏背景颜色
         */
        statusBarColor(R.color.transparent)
        statusBarDarkFont(
            immersionBarParams?.statusBarDarkFont ?: true
        )

        if (hasNavigationBar) {
            /*
                导航栏
             */
            navigationBarColor(R.color.transparent)
            navigationBarDarkIcon(
                immersionBarParams?.navigationBarDarkIcon ?: true
            )
        }
        block()
        CommonStore.immersionBarParams = barParams

        init()
    }
}
