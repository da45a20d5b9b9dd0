/*
 * Adapter that forwards the clicked view unchanged to the wrapped onClick handler.
 */
package com.tornebex.common.ui.views

import android.view.View

internal class TitleBarLayoutIvRightClick(private val onClick: (v: View) -> Unit) : (View) -> Unit {

    override fun invoke(v: View) {
        onClick.invoke(v)
    }
}
