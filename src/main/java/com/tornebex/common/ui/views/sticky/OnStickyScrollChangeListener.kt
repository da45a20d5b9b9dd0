/*
 * Declares a callback receiving a view's current and previous scroll offsets.
 */
package com.tornebex.common.ui.views.sticky

import android.view.View

interface OnStickyScrollChangeListener {

    fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)

}
