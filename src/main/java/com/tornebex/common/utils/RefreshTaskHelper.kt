/*
 * Runs repeating timers for a CommonActivity, one for native-ad refresh and one for user-info
 * refresh. Each timer is a single CountDownService, created on first use and shared by every
 * activity. Both extensions register this object as a lifecycle observer, and onDestroy of an
 * observed owner stops both timers.
 */
package com.tornebex.common.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.ui.activities.CommonActivity

import java.util.concurrent.TimeUnit

/**
 *
 * Activity 页面刷新帮助类，activity 销毁会自动停止此任务
 */
object RefreshTaskHelper : DefaultLifecycleObserver {
    /**
     * Null until refreshNativeAdTask is first called with a positive time while ads are on. Later
     * calls reuse this instance and call startTask on it again.
     */
    private var refreshNativeAdService: CountDownService? = null
    private var refreshUserInfoService: CountDownService? = null

    /**
     * 原生广告定时刷新
     *
     * @param refreshTime 间隔刷新时间 为 0 不刷新
     * @param callback 刷新时回调
     */
    fun CommonActivity.refreshNativeAdTask(refreshTime: Int, callback: () -> Unit = {}) {
        // Registered before the checks, so even a skipped call still ties the activity's
        // destruction to stopping both services.
        lifecycle.addObserver(this@RefreshTaskHelper)
        // 只能大于零，否则不做处理
        if (refreshTime > 0 && CommonStore.isShowAd) {
            if (null == refreshNativeAdService) {
                refreshNativeAdService = CountDownService()
            }
            // Both timing arguments get the same value; for example, refreshTime 30 gives 30 and
            // 30 seconds.
            refreshNativeAdService?.startTask(
                { callback() },
                refreshTime.toLong(),
                refreshTime.toLong(),
                TimeUnit.SECONDS
            )
        }
    }

    /**
     * 刷新用户信息任务，指定时间刷新
     *
     * @param refreshTime 间隔刷新时间（秒），默认3分钟
     * @param refreshAction 触发的回调
     */
    fun CommonActivity.refreshUserInfoTask(refreshTime: Long = 3 * 60L, refreshAction: () -> Unit = {}) {
        lifecycle.addObserver(this@RefreshTaskHelper)
        if (null == refreshUserInfoService) {
            refreshUserInfoService = CountDownService()
        }
        // With the default, both timing arguments are 180 seconds.
        refreshUserInfoService?.startTask({ refreshAction() }, refreshTime, refreshTime, TimeUnit.SECONDS)
    }

    /**
     * 自动销毁
     *
     * @param owner 页面对象
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Removes only this owner's registration, then stops both shared services, whichever
        // activity started them.
        owner.lifecycle.removeObserver(this)
        refreshNativeAdService?.stopTask()
        refreshUserInfoService?.stopTask()
    }
}
