/*
 * Paints a moving diagonal gradient band over the image. onSizeChanged builds a LinearGradient on
 * the paint once the view has a non-zero width, and a local Matrix parks it off-screen. The
 * ValueAnimator's update listener shifts that matrix each frame and invalidates. onDraw fills the
 * rect with the paint only while isAnimating is set. The loop starts on the first global layout or
 * through startAnimation, and it stops through stopAnimation or when the view is detached.
 */
package com.tornebex.common.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView

class LightningImageView :AppCompatImageView{

    /**
     * 渐变图层
     */
    private var gradient: Shader? = null

    /**
     * 渐变矩阵
     */
    private var gradientMatrix: Matrix? = null

    /**
     * 画布宽度
     */
    private var viewWidth = 0

    /**
     * 画布高度
     */
    private var viewHeight = 0

    /**
     * X方向的偏移
     */
    private var translateX = 0f

    /**
     * Y方向的偏移
     */
    private var translateY = 0f

    /**
     * 是否正在进行动画
     */
    private var isAnimating = false

    /**
     * 画笔
     */
    private lateinit var paint: Paint

    /**
     * 画布范围
     */
    private lateinit var rect: Rect

    /**
     * 动画时长控制
     */
    private lateinit var valueAnimator: ValueAnimator

    /**
     * 是否自动运行
     */
    private var autoRun = true



    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        rect = Rect()
        paint = Paint()
        // Property initializers have already run at this point, so autoRun is true here and the
        // infinite repeat and layout listener are always set up.
        initGradientAnimator()
    }

    /**
     * Only the first global layout reads this, so changing it never stops or starts a loop that is
     * already running.
     */
    fun setAutoRun(autoRun: Boolean) {
        this.autoRun = autoRun
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This is the same as rect.set(0, 0, width, height), which keeps the fill rect at the
        // view's bounds.
        rect[0, 0, width] = height
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // viewWidth works as a built-once flag, so later size changes keep the first gradient and
        // rect. A first call with width 0 leaves it at 0, so the next call tries again.
        if (viewWidth == 0) {

            viewWidth = width
            viewHeight = height
            if (viewWidth > 0) {

                // The gradient axis runs from the top-left corner to half the width at full
                // height, so for a 200x100 view it goes from (0,0) to (100,100).
                val endX = (viewWidth / 2.toDouble()).toFloat()
                val endY = height.toFloat()
                val gradientColors = intArrayOf(
                    0x00FFFFFF,
                    0x73FFFFFF,
                    0x00FFFFFF,
                    0x99FFFFFF.toInt(),
                    0x00FFFFFF
                )
                // With CLAMP, points before the 0.2 stop take the first color and points beyond
                // the end of the axis take the last.
                val gradientPositions = floatArrayOf(0.2f, 0.35f, 0.6f, 0.7f, 1.0f)
                gradient = LinearGradient(
                    0f, 0f, endX, endY,
                    gradientColors, gradientPositions, Shader.TileMode.CLAMP
                )
                paint.shader = gradient
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
                gradientMatrix = Matrix().apply {
                    // Parks the band two widths to the left and one height down until the animator
                    // moves it.
                    setTranslate(-2 * viewWidth.toFloat(), height.toFloat())
                }
                gradient?.setLocalMatrix(gradientMatrix)
                rect[0, 0, w] = h
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isAnimating && gradientMatrix != null) {
            canvas.drawRect(rect, paint)
        }
    }

    private fun initGradientAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.apply {
            /**
             * 渐变动画时长
             */
            duration = 1500L
            addUpdateListener { animation ->

                val value = animation.animatedValue as Float
                // Maps the fraction onto a sweep from -2w to +2w across and from 0 to h down. For
                // w=100 and h=50, a value of 0.25 gives (-100, 12.5). Before the first size,
                // gradientMatrix is null, so nothing moves.
                translateX = (4 * value * viewWidth - 2 * viewWidth)
                translateY = value * viewHeight
                gradientMatrix?.setTranslate(translateX, translateY)
                gradient?.setLocalMatrix(gradientMatrix)

                invalidate()
            }
        }


        // The loop is prepared here; whether it starts by itself is decided by autoRun as it
        // stands at the first layout.
        if (autoRun) {

            /**
             * 不断执行渐变动画
             */
            valueAnimator.repeatCount = ValueAnimator.INFINITE

            /**
             * 获取 ViewTreeObserver
             */
            val treeObserver = viewTreeObserver
            /**
             * 获取后虽然是能判断空，但是也不能直接使用，因为有可以情况是不可用的
             */
            if (treeObserver.isAlive) {

                /**
                 * 监听布局完成
                 */
                treeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    // Runs once: it unregisters itself while the observer is alive, then starts
                    // the loop only if autoRun is still true.
                    override fun onGlobalLayout() {

                        /**
                         * 获取 ViewTreeObserver
                         */
                        val vto = viewTreeObserver

                        if (vto.isAlive)
                        /**
                         * 监听已经消耗，下次就不需要再监听
                         */
                            vto.removeOnGlobalLayoutListener(this)

                        if (!autoRun) return
                        isAnimating = true

                        /**
                         * 开始动画
                         */
                        valueAnimator.start()
                    }
                })
            }
        }
    }

    /**
     * 暂停动画
     */
    fun stopAnimation() {
        // cancel() freezes the animator where it is, and clearing the flag and invalidating
        // removes the band on the next draw.
        if (isAnimating) {
            isAnimating = false
            valueAnimator.cancel()
            invalidate()
        }
    }

    /**
     * 动画开始
     */
    fun startAnimation() {
        // The flag stops a second call from restarting a running sweep from the beginning.
        if (!isAnimating) {
            isAnimating = true
            valueAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // end() jumps to the final value and stops the infinite loop so the animator no longer
        // holds this view after detach; startAnimation() can start it again.
        if (valueAnimator.isRunning)
            valueAnimator.end()
        isAnimating = false
    }
}
