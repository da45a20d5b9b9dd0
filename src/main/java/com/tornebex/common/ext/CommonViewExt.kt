/*
 * Kotlin extensions for Android views: finding the host activity of a lifecycle owner, one-call
 * setup of RecyclerView and ViewPager2, a back action on the title bar, a layout listener that
 * fires once, a horizontal scroll estimate, and margin and text tweaks. The functions stand alone.
 * The exception is addChildView, which calls removeAllChildView to empty the container and
 * removeFromParent to detach the view before adding it.
 */
package com.tornebex.common.ext

import android.graphics.Typeface
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.tornebex.common.ui.views.CustomDivider
import com.tornebex.common.ui.views.TitleBarLayout
import com.tiamosu.fly.base.BaseFlyActivity
import com.tiamosu.fly.base.BaseFlyFragment
import com.tiamosu.fly.ext.clickNoRepeat

/**
 * 获取最外层 Activity
 */
val LifecycleOwner.context: FragmentActivity?
    get() = when {
        // The BaseFlyFragment branch must come before the general Fragment branch. Its member
        // context is cast to FragmentActivity?, so a non-null context of any other type throws
        // ClassCastException.
        this is BaseFlyFragment -> context as FragmentActivity?
        this is Fragment -> activity
        // Activities return themselves; any other owner falls to null.
        this is BaseFlyActivity -> this
        this is FragmentActivity -> this
        else -> null
    }

/**
 * 配置初始化 RecyclerView
 */
fun RecyclerView.init(
    layoutManger: RecyclerView.LayoutManager = LinearLayoutManager(context),
    bindAdapter: RecyclerView.Adapter<*>,
    itemDecoration: RecyclerView.ItemDecoration = CustomDivider(),
    isScroll: Boolean = true,
    hasFixedSize: Boolean = true,
): RecyclerView = apply {
    layoutManager = layoutManger
    // This appends a decoration rather than replacing one, so calling init twice on the same list
    // stacks the dividers.
    addItemDecoration(itemDecoration)
    setHasFixedSize(hasFixedSize)
    adapter = bindAdapter

    // When scrolling is disabled, nested scrolling is turned off so the enclosing scroll parent
    // moves the list, and the list stops taking focus.
    if (!isScroll) {
        isNestedScrollingEnabled = false
        isFocusable = false
    }
}

/**
 * 配置初始化 ViewPager2，使用 [FragmentStateAdapter] 加载 fragments
 */
fun ViewPager2.init(
    fragment: Fragment,
    fragments: List<Fragment>,
    offscreenPageLimit: Int = fragments.size,
    isUserInputEnabled: Boolean = false,
    block: ViewPager2.() -> Unit = {},
) = apply {
    this.isUserInputEnabled = isUserInputEnabled

    // The default limit equals the page count, so three fragments keep all three alive. An empty
    // list gives 0, which skips the setter: ViewPager2 rejects limits below 1 other than its
    // default of -1.
    if (offscreenPageLimit > 0) {
        this.offscreenPageLimit = offscreenPageLimit
    }

    adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = fragments.size

        // The adapter hands back the list's existing instances by position rather than creating
        // new ones.
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    // The block runs after the adapter is attached, so it can set things like the current item.
    block()
}

/**
 * 设置标题栏左上角图标的动作
 */
fun TitleBarLayout.setPageBack(
    isNavigateUp: Boolean = true,
    onClick: () -> Unit = {}
) {
    setIvLeft {
        clickNoRepeat {
            onClick()

            // onClick runs before navigateUp. findNavController throws IllegalStateException when
            // no NavController is found from the view.
            if (isNavigateUp) {
                Navigation.findNavController(this).navigateUp()
            }
        }
    }
}

/**
 * addOnGlobalLayoutListener拓展，只回调一次
 * @param onGlobalLayoutListener 回调方法
 */
fun View.addOnGlobalLayoutListener(onGlobalLayoutListener: () -> Unit) {
    val vto = viewTreeObserver
    // A dead observer cannot take listeners, so the callback is silently dropped.
    if (!vto.isAlive) {
        return
    }
    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The observer is fetched again because the one captured at registration may since
            // have died. Removing the listener before invoking the callback keeps it to one run,
            // even if the callback triggers another layout.
            val currentVto = viewTreeObserver
            if (currentVto.isAlive) {
                currentVto.removeOnGlobalLayoutListener(this)
            }
            onGlobalLayoutListener()
        }
    })
}

/**
 * LinearLayoutManager拓展，获取RecyclerView的scrollX
 */
val LinearLayoutManager.getRealScrollX: Int
    get() {
        val position = findFirstVisibleItemPosition()
        val firstVisibleChildView = findViewByPosition(position) ?: return 0
        val itemWidth = firstVisibleChildView.width
        val itemRight = firstVisibleChildView.right
        // Example: items are 100px wide, the first visible position is 3, and its right edge is at
        // 40. That gives 3*100 - 40 + 100 = 360. This assumes every item is as wide as the first
        // visible one; no visible view gives 0.
        return (position * itemWidth) - itemRight + itemWidth
    }

/**
 * 更新控件的边距
 */
fun View.updateMarginLayoutParams(block: (ViewGroup.MarginLayoutParams) -> Unit) {
    (this.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
        block(this)
        // Reassigning the params makes the view re-layout with the new margins. Non-margin or null
        // params skip the block entirely.
        this@updateMarginLayoutParams.layoutParams = this@run
    }
}

/**
 * 更新文本字号大小
 */
fun <T : TextView> T.updateTextSize(textSize: Float, unit: Int = COMPLEX_UNIT_PX) = apply {
    // The default unit is pixels, so 24f means 24 px, not sp.
    this.setTextSize(unit, textSize)
}

/**
 * 更新文本字体样式
 */
fun <T : TextView> T.updateTextBold(isBold: Boolean = true) = apply {
    // The typeface is replaced with the default family, dropping any custom font.
    this.typeface = Typeface.defaultFromStyle(
        if (isBold) Typeface.BOLD else Typeface.NORMAL
    )
}

fun ViewGroup?.addChildView(view: View?, params: ViewGroup.LayoutParams? = null) {
    // Nothing happens if the view is already a child. Otherwise the container is emptied so that
    // it ends up holding only this view.
    if (view == null || this == null || this.indexOfChild(view) != -1) return

    removeAllChildView()
    // Detaching first avoids the IllegalStateException that addView throws for a view that still
    // has a parent.
    view.removeFromParent()
    if (params != null) addView(view, params) else addView(view)
}

fun ViewGroup?.removeAllChildView() {
    if (this == null || this.childCount == 0) return

    this.removeAllViews()
}

fun View?.removeFromParent() {
    // This returns early for a null view or a parent that is not a ViewGroup.
    val viewParent = this?.parent as? ViewGroup ?: return
    if (this == null) return

    viewParent.removeView(this)
}
