/*
 * LoadSir error state; onCreateView returns the layout LoadSir inflates for this state.
 */
package com.tornebex.common.ui.loadsir

import com.kingja.loadsir.callback.Callback
import com.tornebex.common.R

/**
 * LoadSir 状态页：加载失败，R.id.loadError_tvRetry 点击重试
 */
class ErrorCallback : Callback() {

    override fun onCreateView(): Int = R.layout.layout_load_error
}
