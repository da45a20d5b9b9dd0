/*
 * LoadSir loading state; onCreateView returns the layout LoadSir inflates for it.
 */
package com.tornebex.common.ui.loadsir

import com.kingja.loadsir.callback.Callback
import com.tornebex.common.R

/**
 * LoadSir 状态页：加载中
 */
class LoadingCallback : Callback() {

    override fun onCreateView(): Int = R.layout.layout_load_loading
}
