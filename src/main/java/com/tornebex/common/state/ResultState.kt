package com.tornebex.common.state

import com.tiamosu.fly.base.dialog.loading.LoadingConfig

/**
 * CommonViewModel 发给页面的全局 UI 事件
 */
sealed class ResultState {

    /** 弹出提示 */
    class Toast(val msg: String?) : ResultState()

    /** 显示加载弹窗 */
    class LoadingShow(val config: LoadingConfig) : ResultState()

    /** 隐藏加载弹窗 */
    object LoadingHide : ResultState()

    /** 状态页：加载中 */
    object ViewLoading : ResultState()

    /** 状态页：成功，显示内容 */
    object ViewSuccess : ResultState()

    /** 状态页：空数据 */
    object ViewEmpty : ResultState()

    /** 状态页：错误 */
    object ViewError : ResultState()
}
