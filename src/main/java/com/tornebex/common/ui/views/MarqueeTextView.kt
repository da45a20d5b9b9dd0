/*
 * Reports the view as always focused, so marquee ellipsizing, when configured, keeps scrolling
 * without real focus.
 */
package com.tornebex.common.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** 跑马灯TextView, 简单实现无须自定义 */
class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun isFocused(): Boolean = true

}
