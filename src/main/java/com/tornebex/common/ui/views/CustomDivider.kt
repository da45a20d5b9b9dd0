/*
 * Item decoration that reserves dividerHeight pixels under each item except the last, and paints a
 * filled line into that gap. getItemOffsets and onDraw use the same position test, so a line is
 * drawn only where a gap was reserved.
 */
package com.tornebex.common.ui.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tornebex.common.R
import com.tornebex.common.ext.pt2px
import com.tornebex.common.ext.toColor

/**
 * RecyclerView 默认分割线：相邻两项之间一条 1pt 高、[R.color.color_f2f2f2] 色的横线，最后一项下方不画
 */
class CustomDivider : RecyclerView.ItemDecoration() {

    /**
     * coerceAtLeast(1) keeps the line at one pixel even when 1pt converts to 0 px.
     */
    private val dividerHeight = 1.pt2px.coerceAtLeast(1)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = R.color.color_f2f2f2.toColor()
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The last item (and a view being removed, position NO_POSITION) gets no line below it.
        if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) {
            outRect.setEmpty()
        } else {
            // Example: with 5 items, positions 0 to 3 get a gap under them and position 4 gets
            // none.
            outRect.set(0, 0, 0, dividerHeight)
        }
    }

    /**
     * Draws beneath the item views, spanning the width between the parent's left and right
     * padding.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding translationY makes the line follow an item while it is animated, not just its
            // laid-out position.
            val top = child.bottom + params.bottomMargin + child.translationY
            c.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
