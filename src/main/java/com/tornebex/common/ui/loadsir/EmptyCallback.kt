/*
 * LoadSir empty state; onCreateView returns the layout LoadSir inflates for it.
 */
package com.tornebex.common.ui.loadsir

import com.kingja.loadsir.callback.Callback
import com.tornebex.common.R

/**
 * LoadSir 状态页：空数据
 */
class EmptyCallback : Callback() {

    override fun onCreateView(): Int = R.layout.layout_load_empty
}
