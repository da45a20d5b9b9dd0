package com.tornebex.common.ui.views.sticky

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * HeaderScrollView 的头部：其中 tag 为 [STICKY_TAG] 的子 View 滚到顶部后保持悬停
 *
 * eg: `<View android:tag="sticky" ... />`
 */
class StickyLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnStickyScrollChangeListener {

    companion object {
        /**
         * Compared with equals against the child's tag, so android:tag="sticky" in XML matches.
         */
        const val STICKY_TAG = "sticky"
    }

    init {
        // The sticky child is drawn (and so touched) last, so siblings below it never cover it
        // while it is pinned over them.
        isChildrenDrawingOrderEnabled = true
    }

    /**
     * The first direct child tagged [STICKY_TAG]; null when there is none.
     */
    private fun getStickyView(): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Only direct children are checked; if several carry the tag, the first one wins.
            if (child.tag == STICKY_TAG) return child
        }
        return null
    }

    /**
     * 悬停 View 在本布局中的顶部位置；没有悬停 View（或它不可见）时为 0
     */
    fun getStickyFixedViewTop(): Int {
        val stickyView = getStickyView() ?: return 0
        // INVISIBLE and GONE both give 0.
        return if (stickyView.visibility == View.VISIBLE) stickyView.top else 0
    }

    /**
     * Once the scroll passes the sticky view's top, the view is moved down by the excess, so it
     * stays at the top of the HeaderScrollView; above that point it sits in place.
     */
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val stickyView = getStickyView() ?: return
        // E.g. with top 300: at scrollY 200 the translation is 0; at scrollY 450 it is 150, so the
        // view sits at 450, the scrolled top.
        stickyView.translationY = (scrollY - stickyView.top).coerceAtLeast(0).toFloat()
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        // E.g. with 4 children and the sticky one at index 1, they are drawn in the order 0, 2, 3,
        // 1.
        val stickyIndex = getStickyView()?.let { indexOfChild(it) } ?: -1
        if (stickyIndex == -1) return drawingPosition
        return when {
            drawingPosition == childCount - 1 -> stickyIndex
            drawingPosition >= stickyIndex -> drawingPosition + 1
            else -> drawingPosition
        }
    }
}
