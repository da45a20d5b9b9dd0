/*
 * Text switcher that cycles through a list of strings, replacing one line with the next at a fixed
 * interval. Style and interval come from XML attributes and are read before the view factory is
 * set, because the factory builds the child TextViews using those values. setTextList loads items
 * and resets the position. startAutoScroll shows the next item and, when there are two or more,
 * posts a runnable that calls it again after the interval. Scrolling stops on stopAutoScroll or
 * when the view is detached.
 */
package com.tornebex.common.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.tornebex.common.R

/**
 * 自动循环滚动切换视图
 */
class AutoScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(context, attrs), ViewSwitcher.ViewFactory {

    private var textSize: Float = 12f
    private var textColor: Int = Color.WHITE
    /**
     * Delay in milliseconds between switches, from astv_duration.
     */
    private var time: Long = 1000L
    private var currentIndex = -1
    private val textList: ArrayList<CharSequence> = arrayListOf()
    private var startScrollCallback: ((position: Int) -> Unit) = {}

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AutoScrollTextView)
            // Read as a pixel size, and makeView applies it in pixels; the fallback 12 is also raw
            // pixels.
            textSize = typedArray.getDimensionPixelSize(R.styleable.AutoScrollTextView_astv_textSize, 12).toFloat()
            textColor = typedArray.getColor(R.styleable.AutoScrollTextView_astv_textColor, Color.WHITE)
            time = typedArray.getInt(R.styleable.AutoScrollTextView_astv_duration, 1000).toLong()
            typedArray.recycle()
        }

        // setFactory creates the child TextViews straight away, so the size and color above must
        // be set first.
        setFactory(this)
    }

    /**
     * 设置自动滚动动画时差
     * @param animIn 进入动画时间
     * @param animOut 消失动画时间
     */
    fun setAnimTime(animIn: Long, animOut: Long) {
        // Has no effect until the list holds two or more items, so call it after setTextList; the
        // same number is both the duration and the slide distance in pixels, e.g. 300 slides in
        // from 300 px below over 300 ms.
        if (textList.size > 1) {
            val inAnim = TranslateAnimation(0f, 0f, animIn.toFloat(), 0f)
            inAnim.duration = animIn
            inAnimation = inAnim

            val outAnim = TranslateAnimation(0f, 0f, 0f, -animOut.toFloat())
            outAnim.duration = animOut
            outAnimation = outAnim
        }
    }

    /**
     * 设置滚动文本
     */
    override fun setText(text: CharSequence) {
        // Writing into the hidden next view and then calling showNext makes the change run the
        // in/out animations.
        val textView = nextView as? TextView
        textView?.text = text
        showNext()
    }

    /**
     * 设置循环滚动文本集合
     */
    fun setTextList(titles: List<CharSequence>) {
        if (textList.isNotEmpty()) {
            textList.clear()
        }
        textList.addAll(titles)
        // The next startAutoScroll shows item 0; any pending scroll is not cancelled here.
        currentIndex = -1
    }

    /**
     * 开始自动滚动
     */
    fun startAutoScroll(callback: (position: Int) -> Unit = {}) {
        startScrollCallback = callback

        if (textList.size > 0) {
            // Pre-increment then modulo: with 3 items currentIndex goes 0,1,2,3… and shows
            // 0,1,2,0…
            val text = textList[++currentIndex % textList.size]
            setText(text)
            // The callback gets the list index shown, not the raw counter.
            callback(currentIndex % textList.size)
        }

        if (textList.size > 1) {
            // Removing any pending runnable first keeps repeated start calls from running two
            // loops at once.
            stopAutoScroll()
            postDelayed(startScrollRunnable, time)
        }
    }

    private val startScrollRunnable by lazy { Runnable { startAutoScroll(startScrollCallback) } }

    /**
     * 停止自动滚动
     */
    fun stopAutoScroll() {
        removeCallbacks(startScrollRunnable)
    }

    override fun makeView(): View {
        return TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@AutoScrollTextView.textSize)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }
}
