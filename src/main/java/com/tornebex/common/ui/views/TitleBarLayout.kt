/*
 * Builds a title bar out of an inflated child layout and sets it up from XML attributes, all
 * inside the constructor. The binding is inflated and added as the single child first. A single
 * TypedArray is then read top to bottom and recycled at the end. The visibility mode decides
 * whether the status bar view and the title bar view are shown. The left icon, title, right icon
 * and right text are configured only when the title bar is visible, while the bottom line is
 * always configured. After construction, the public setters hand the same bound child views to
 * callers, either for styling or for click handling.
 */
package com.tornebex.common.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.tornebex.common.R
import com.tornebex.common.databinding.ViewTitleBarLayoutBinding
import com.tornebex.common.ext.getStatusBarHeight
import com.tornebex.common.ext.loadImage
import com.tornebex.common.ext.pt2px
import com.tornebex.common.ext.toColor
import com.tornebex.common.ext.updateMarginLayoutParams
import com.tornebex.common.ext.updateTextBold
import com.tornebex.common.ext.updateTextSize
import com.tiamosu.fly.ext.clickNoRepeat

class TitleBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These integers must equal the enum values that tbl_visibleViewBar and tbl_tvTitleGravity
     * deliver. A value that matches none of them falls through to the defaults below.
     */
    companion object {
        private const val STATUS_BOTH = 0
        private const val STATUS_ONLY_STATUS_BAR = 1
        private const val STATUS_ONLY_TITLE_BAR = 2

        private const val TITLE_GRAVITY_START = 1
        private const val TITLE_GRAVITY_END = 2
        private const val TITLE_GRAVITY_TOP = 3
        private const val TITLE_GRAVITY_BOTTOM = 4
        private const val TITLE_GRAVITY_CENTER = 5
        private const val TITLE_GRAVITY_CENTER_HORIZONTAL = 6
        private const val TITLE_GRAVITY_CENTER_VERTICAL = 7
    }

    /**
     * Created with attachToRoot false, so the root gets layout params from this parent but is not
     * attached yet. The first access happens in init, so the lazy delegate never defers inflation
     * past construction.
     */
    private val binding by lazy {
        ViewTitleBarLayoutBinding.inflate(LayoutInflater.from(context), this, false)
    }

    init {
        // The root is added exactly once, here. All later steps only change views that already
        // exist in the tree.
        addView(binding.root)

        // The TypedArray is the receiver of this block, so the bare getInt, getColor and hasValue
        // calls below all read from it until recycle().
        context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout).run {
            // 可见性样式
            val visibleStatus: Int = getInt(R.styleable.TitleBarLayout_tbl_visibleViewBar, STATUS_BOTH)

            binding.titleBarViewStatusBar.apply {
                // 0 or 1 shows the status bar view and 2 hides it. A value outside 0–2 hides both
                // this view and the title bar.
                isVisible = (visibleStatus == STATUS_BOTH || visibleStatus == STATUS_ONLY_STATUS_BAR)
                if (isVisible) {
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        // getStatusBarHeight is read from the context. It is applied only while
                        // the view is visible.
                        height = context.getStatusBarHeight
                    }

                    // The hasValue guard keeps the layout's own background when the attribute is
                    // absent. Because of it, the Color.WHITE fallback is never actually used.
                    if (hasValue(R.styleable.TitleBarLayout_tbl_statusBarColor)) {
                        setBackgroundColor(
                            getColor(R.styleable.TitleBarLayout_tbl_statusBarColor, Color.WHITE)
                        )
                    }
                }
            }

            binding.titleBarFlTitleBar.apply {
                isVisible = (visibleStatus == STATUS_BOTH || visibleStatus == STATUS_ONLY_TITLE_BAR)
                // return@apply leaves only this apply block. The rest of init still runs, and the
                // child setup below checks the same visibility again.
                if (!isVisible) return@apply

                if (hasValue(R.styleable.TitleBarLayout_tbl_titleBarColor)) {
                    setBackgroundColor(
                        getColor(R.styleable.TitleBarLayout_tbl_titleBarColor, Color.WHITE)
                    )
                }

                // -1 marks an absent attribute, which keeps the height set in the inflated layout.
                val height: Int =
                    getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_titleBarHeight, -1)
                if (height != -1) {
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        this.height = height
                    }
                }
            }

            // 标题栏可见时才初始化
            if (binding.titleBarFlTitleBar.isVisible) {
                // 左侧按钮
                binding.titleBarIvLeft.apply {
                    // The left icon is shown unless the attribute is explicitly false.
                    isVisible = getBoolean(R.styleable.TitleBarLayout_tbl_ivLeftVisible, true)

                    // The icon is loaded only when a resource is given. Width and height default
                    // to 0 and are passed unchanged to OverrideSizeCallback.
                    val resId: Int = getResourceId(R.styleable.TitleBarLayout_tbl_ivLeftIcon, -1)
                    if (resId != -1) {
                        val width: Int =
                            getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivLeftWidth, 0)
                        val height: Int =
                            getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivLeftHeight, 0)
                        loadImage(resId, glideCallback = OverrideSizeCallback(width, height))
                    }

                    // setColorFilter tints the loaded image with the given color. Without the
                    // attribute, the image is left untinted.
                    if (hasValue(R.styleable.TitleBarLayout_tbl_ivLeftColor)) {
                        setColorFilter(
                            getColor(R.styleable.TitleBarLayout_tbl_ivLeftColor, Color.WHITE)
                        )
                    }

                    // The margin is applied only when present. Other margins on the icon keep
                    // their current values.
                    val marginStart: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivLeftMarginStart, -1)
                    if (marginStart != -1) {
                        updateMarginLayoutParams {
                            it.marginStart = marginStart
                        }
                    }

                    // Each updatePadding call changes only the named side. Left and right can
                    // therefore be set independently, and top and bottom are never touched.
                    val leftPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivLeftPaddingLeft, -1)
                    if (leftPadding != -1) {
                        updatePadding(left = leftPadding)
                    }

                    val rightPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivLeftPaddingRight, -1)
                    if (rightPadding != -1) {
                        updatePadding(right = rightPadding)
                    }
                }

                // 标题文字
                binding.titleBarTvTitle.apply {
                    // The title shows by default. Text and color are replaced only when their
                    // attributes exist.
                    isVisible = getBoolean(R.styleable.TitleBarLayout_tbl_tvTitleVisible, true)

                    if (hasValue(R.styleable.TitleBarLayout_tbl_tvTitle)) {
                        text = getString(R.styleable.TitleBarLayout_tbl_tvTitle)
                    }

                    if (hasValue(R.styleable.TitleBarLayout_tbl_tvTitleColor)) {
                        setTextColor(
                            getColor(R.styleable.TitleBarLayout_tbl_tvTitleColor, Color.WHITE)
                        )
                    }

                    // The size is read as pixels and passed to updateTextSize as a float. -1 means
                    // the attribute is absent, so the layout's size stays.
                    val textSize: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvTitleSize, -1)
                    if (textSize != -1) {
                        updateTextSize(textSize.toFloat())
                    }

                    // This runs on every construction. When the attribute is absent,
                    // updateTextBold receives false.
                    updateTextBold(getBoolean(R.styleable.TitleBarLayout_tbl_tvTitleBold, false))

                    val titleGravity: Int =
                        getInteger(
                            R.styleable.TitleBarLayout_tbl_tvTitleGravity,
                            TITLE_GRAVITY_CENTER
                        )

                    // Example: attribute value 3 maps to Gravity.TOP and value 6 to
                    // Gravity.CENTER_HORIZONTAL. An unknown value such as 9 maps to
                    // Gravity.CENTER.
                    val layoutGravity: Int = when (titleGravity) {
                        TITLE_GRAVITY_START -> Gravity.START
                        TITLE_GRAVITY_END -> Gravity.END
                        TITLE_GRAVITY_TOP -> Gravity.TOP
                        TITLE_GRAVITY_BOTTOM -> Gravity.BOTTOM
                        TITLE_GRAVITY_CENTER_HORIZONTAL -> Gravity.CENTER_HORIZONTAL
                        TITLE_GRAVITY_CENTER_VERTICAL -> Gravity.CENTER_VERTICAL
                        TITLE_GRAVITY_CENTER -> Gravity.CENTER
                        else -> Gravity.CENTER
                    }

                    // The title's layout params are cast to FrameLayout.LayoutParams. A parent
                    // using another params type would make this cast fail.
                    updateLayoutParams<FrameLayout.LayoutParams> {
                        this.gravity = layoutGravity
                    }

                    // This adds a start margin on top of the chosen gravity. It is applied only
                    // when the attribute is set.
                    val marginStart: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvTitleMarginStart, -1)
                    if (marginStart != -1) {
                        updateMarginLayoutParams {
                            it.marginStart = marginStart
                        }
                    }
                }

                // 右侧按钮
                binding.titleBarIvRight.apply {
                    // The right icon mirrors the left icon's setup, except that it uses marginEnd
                    // instead of marginStart.
                    isVisible = getBoolean(R.styleable.TitleBarLayout_tbl_ivRightVisible, true)

                    // As on the left, a missing icon resource skips loading entirely.
                    val resId: Int = getResourceId(R.styleable.TitleBarLayout_tbl_ivRightIcon, -1)
                    if (resId != -1) {
                        val width: Int =
                            getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivRightWidth, 0)
                        val height: Int =
                            getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivRightHeight, 0)
                        loadImage(resId, glideCallback = OverrideSizeCallback(width, height))
                    }

                    if (hasValue(R.styleable.TitleBarLayout_tbl_ivRightColor)) {
                        setColorFilter(
                            getColor(R.styleable.TitleBarLayout_tbl_ivRightColor, Color.WHITE)
                        )
                    }

                    // The end margin is applied only when present, using the same -1 sentinel as
                    // the other dimensions.
                    val marginEnd: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivRightMarginEnd, -1)
                    if (marginEnd != -1) {
                        updateMarginLayoutParams {
                            it.marginEnd = marginEnd
                        }
                    }

                    val leftPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivRightPaddingLeft, -1)
                    if (leftPadding != -1) {
                        updatePadding(left = leftPadding)
                    }

                    val rightPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_ivRightPaddingRight, -1)
                    if (rightPadding != -1) {
                        updatePadding(right = rightPadding)
                    }
                }

                // 右侧文本
                binding.titleBarTvRight.apply {
                    // The right text shows by default. Text, color, size, bold, end margin and
                    // padding follow the same present-or-skip rules as the title.
                    isVisible = getBoolean(R.styleable.TitleBarLayout_tbl_tvRightVisible, true)

                    if (hasValue(R.styleable.TitleBarLayout_tbl_tvRight)) {
                        text = getString(R.styleable.TitleBarLayout_tbl_tvRight)
                    }

                    if (hasValue(R.styleable.TitleBarLayout_tbl_tvRightColor)) {
                        setTextColor(
                            getColor(R.styleable.TitleBarLayout_tbl_tvRightColor, Color.WHITE)
                        )
                    }

                    val textSize: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvRightSize, -1)
                    if (textSize != -1) {
                        updateTextSize(textSize.toFloat())
                    }

                    // As with the title, bold is always applied, and it becomes false when the
                    // attribute is absent.
                    updateTextBold(getBoolean(R.styleable.TitleBarLayout_tbl_tvRightBold, false))

                    val marginEnd: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvRightMarginEnd, -1)
                    if (marginEnd != -1) {
                        updateMarginLayoutParams {
                            it.marginEnd = marginEnd
                        }
                    }

                    // Left and right padding are read separately, so setting one leaves the other
                    // side as it was.
                    val leftPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvRightPaddingLeft, -1)
                    if (leftPadding != -1) {
                        updatePadding(left = leftPadding)
                    }

                    val rightPadding: Int =
                        getDimensionPixelSize(R.styleable.TitleBarLayout_tbl_tvRightPaddingRight, -1)
                    if (rightPadding != -1) {
                        updatePadding(right = rightPadding)
                    }
                }
            }

            // 底线
            binding.titleBarViewLineBot.apply {
                // The bottom line is hidden unless enabled. Its color and height are still applied
                // even when it is hidden.
                isVisible = getBoolean(R.styleable.TitleBarLayout_tbl_lineBotVisible, false)

                // Unlike the other colors, this one always sets a background. The default comes
                // from the color_f2f2f2 resource through toColor.
                val color: Int = getColor(
                    R.styleable.TitleBarLayout_tbl_lineBotColor,
                    R.color.color_f2f2f2.toColor()
                )
                setBackgroundColor(color)

                // The height defaults to 1.pt2px when the attribute is missing.
                val height: Int = getDimensionPixelSize(
                    R.styleable.TitleBarLayout_tbl_lineBotHeight,
                    1.pt2px
                )
                updateLayoutParams<ViewGroup.LayoutParams> {
                    this.height = height
                }
            }

            // This hands the TypedArray back, so no attribute may be read after this line.
            recycle()
        }
    }

    /**
     * Runs block with the left icon as its receiver, for example setIvLeft { isVisible = false }.
     * This works at any time after construction and can override values taken from XML.
     */
    fun setIvLeft(block: AppCompatImageView.() -> Unit) {
        block.invoke(binding.titleBarIvLeft)
    }

    /**
     * Gives the title text view to block as its receiver, so callers can change its text, color or
     * layout after the XML setup.
     */
    fun setTvTitle(block: AppCompatTextView.() -> Unit) {
        block.invoke(binding.titleBarTvTitle)
    }

    /**
     * Same pattern as setIvLeft, but for the right icon.
     */
    fun setIvRight(block: AppCompatImageView.() -> Unit) {
        block.invoke(binding.titleBarIvRight)
    }

    /**
     * Same pattern, applied to the right text view.
     */
    fun setTvRight(block: AppCompatTextView.() -> Unit) {
        block.invoke(binding.titleBarTvRight)
    }

    /**
     * Registers the listener through clickNoRepeat on the left icon. The clicked view is passed
     * straight through to onClick.
     */
    fun setIvLeftClick(onClick: (view: View) -> Unit) {
        binding.titleBarIvLeft.clickNoRepeat { onClick(it) }
    }

    /**
     * Same registration for the right icon.
     */
    fun setIvRightClick(onClick: (view: View) -> Unit) {
        binding.titleBarIvRight.clickNoRepeat { onClick(it) }
    }

    /**
     * Same registration for the right text view.
     */
    fun setTvRightClick(onClick: (view: View) -> Unit) {
        binding.titleBarTvRight.clickNoRepeat { onClick(it) }
    }

}
