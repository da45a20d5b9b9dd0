/*
 * Builds a horizontal strip card from one inflated layout: top and bottom divider lines, left
 * icon, title, description icon, description text, a dot and a right icon. On construction, the
 * init block reads every scv_ attribute from a single TypedArray and applies visibility, colors,
 * sizes, images and margins child by child, then recycles the array. After construction, callers
 * change any child directly through the set methods, which override whatever the attributes set.
 */
package com.tornebex.common.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.tornebex.common.R
import com.tornebex.common.databinding.ViewStripCardBinding
import com.tornebex.common.ext.pt2px
import com.tornebex.common.ext.loadImage
import com.tornebex.common.ext.toColor
import com.tornebex.common.ext.updateTextBold
import com.tornebex.common.ext.updateTextSize

/**
 * 一个通用卡片（卡片形式），纯View
 */
class StripCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lazy delegate does not defer anything in practice, because init touches binding first,
     * so the layout is inflated during construction and every later access returns that same
     * instance.
     */
    private val binding: ViewStripCardBinding by lazy {
        // Inflated with this view's context, so its activity theme applies, and without a
        // parent, so the layout's root params are not read from this FrameLayout here.
        ViewStripCardBinding.inflate(LayoutInflater.from(context))
    }

    init {
        // Adding the root without params lets FrameLayout generate default params for it, since
        // the inflate call above had no parent to read the XML root params against.
        addView(binding.root)

        // Only attrs is passed, so values come from the XML tag and its style attribute; the array
        // must stay open until every child below has read from it.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StripCardView)

        //顶部分割线
        binding.stripCardViewTopLine.apply {
            // The top line defaults to hidden and uses GONE, so an unset card reserves no vertical
            // space for it.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_lineTopVisible, false)) VISIBLE else GONE
            // The fallback color is the color_f2f2f2 resource run through the toColor extension,
            // used only when scv_lineTopColor is absent.
            setBackgroundColor(
                ta.getColor(
                    R.styleable.StripCardView_scv_lineTopColor, R.color.color_f2f2f2.toColor()
                )
            )
            //顶部分割线高度，默认1pt
            layoutParams = layoutParams.apply {
                // Height defaults to 1.pt2px, so a line shown without scv_lineTopHeight is one
                // pt tall.
                height = ta.getDimensionPixelSize(
                    R.styleable.StripCardView_scv_lineTopHeight, 1.pt2px
                )
            }

            //顶部分割线开始外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_lineTopMarginStart, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        // Inside apply, this is the MarginLayoutParams, so this@run is needed to
                        // reach the pixel value. The -1 sentinel means an explicit value of -1px
                        // is treated as unset. For example, 8dp at density 2 gives 16, so
                        // marginStart becomes 16.
                        marginStart = this@run
                        // Reassigning the params, not only mutating them, makes the view request a
                        // new layout. If the params are not MarginLayoutParams, the safe cast
                        // skips the margin without error.
                        layoutParams = this
                    }
                }
            //顶部分割线末尾边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_lineTopMarginEnd, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginEnd = this@run
                        layoutParams = this
                    }
                }
        }

        //底部分割线
        binding.stripCardViewBotLine.apply {
            // The bottom line follows the same rules as the top line: hidden by default, same
            // fallback color, 1pt default height, and margins applied only when set.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_lineBotVisible, false)) VISIBLE else GONE
            setBackgroundColor(
                ta.getColor(
                    R.styleable.StripCardView_scv_lineBotColor, R.color.color_f2f2f2.toColor()
                )
            )
            //底部分割线高度，默认1pt
            layoutParams = layoutParams.apply {
                height = ta.getDimensionPixelSize(
                    R.styleable.StripCardView_scv_lineBotHeight, 1.pt2px
                )
            }

            //底部分割线开始外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_lineBotMarginStart, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = this@run
                        layoutParams = this
                    }
                }
            //底部分割线末尾边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_lineBotMarginEnd, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginEnd = this@run
                        layoutParams = this
                    }
                }
        }

        //左侧图片
        binding.stripCardIvLeft.apply {
            // A resource id of -1 marks a missing icon and controls both whether the image loads
            // and whether the view is shown.
            val icon = ta.getResourceId(R.styleable.StripCardView_scv_ivLeftIcon, -1)
            // Both conditions must hold for the icon to show. Visible defaults to true, but with
            // no scv_ivLeftIcon the view is still GONE, so the flag alone cannot reveal an empty
            // icon.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_ivLeftVisible, true) && icon != -1
                ) VISIBLE else GONE
            // Width and height fall back to 0 when unset and are handed unchanged to
            // OverrideSizeCallback.
            val imgWidth = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivLeftWidth, 0
            )
            val imgHeight = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivLeftHeight, 0
            )
            // The image is loaded through the loadImage extension only when an icon id exists, so
            // a missing icon leaves the layout's own drawable in place.
            if (icon != -1) loadImage(icon, glideCallback = OverrideSizeCallback(imgWidth, imgHeight))

            // The hasValue guard matters because the -1 fallback is 0xFFFFFFFF, opaque white.
            // Without the guard, every left icon would be tinted white.
            if (ta.hasValue(R.styleable.StripCardView_scv_ivLeftColor)) {
                setColorFilter(
                    ta.getColor(
                        R.styleable.StripCardView_scv_ivLeftColor, -1
                    )
                )
            }

            //开始外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_ivLeftMarginStart, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = this@run
                        layoutParams = this
                    }
                }
        }

        //标题文字
        binding.stripCardTvTitle.apply {
            // The title's visibility defaults to true and does not depend on whether scv_tvTitle
            // is set.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_tvTitleVisible, true)) VISIBLE else GONE
            //文字
            if (ta.hasValue(R.styleable.StripCardView_scv_tvTitle)) {
                // Text is replaced only when the attribute exists, so the layout's own title text
                // survives otherwise.
                text = ta.getString(R.styleable.StripCardView_scv_tvTitle)
            }
            //文字颜色
            if (ta.hasValue(R.styleable.StripCardView_scv_tvTitleColor)) {
                setTextColor(
                    ta.getColor(
                        R.styleable.StripCardView_scv_tvTitleColor, -1
                    )
                )
            }
            //文字大小
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_tvTitleSize, -1)
                .takeIf { it != -1 }?.run {
                    // The size arrives already rounded to whole pixels and is passed as a Float.
                    // For example, 14sp at a scaled density of 3 becomes 42 and is passed as 42f.
                    updateTextSize(this.toFloat())
                }
            //文字加粗
            updateTextBold(
                ta.getBoolean(
                    R.styleable.StripCardView_scv_tvTitleBold, false
                )
            )

            //开始外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_tvTitleMarginStart, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = this@run
                        layoutParams = this
                    }
                }
        }

        //描述图片
        binding.stripCardIvDesc.apply {
            // The description icon uses the same id sentinel and visibility rule as the left icon:
            // it is shown only when the flag allows and an icon is given.
            val icon = ta.getResourceId(R.styleable.StripCardView_scv_ivDescIcon, -1)
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_ivDescVisible, true) && icon != -1
                ) VISIBLE else GONE
            val imgWidth = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivDescWidth, 0
            )
            val imgHeight = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivDescHeight, 0
            )
            // The description icon is loaded at the width and height read above, with 0 passed for
            // any dimension that is absent.
            if (icon != -1) loadImage(icon, glideCallback = OverrideSizeCallback(imgWidth, imgHeight))

            // The guard keeps the -1 white fallback from ever tinting the description icon when no
            // color is given.
            if (ta.hasValue(R.styleable.StripCardView_scv_ivDescColor)) {
                setColorFilter(
                    ta.getColor(
                        R.styleable.StripCardView_scv_ivDescColor, -1
                    )
                )
            }

            //末尾外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_ivDescMarginEnd, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginEnd = this@run
                        layoutParams = this
                    }
                }
        }

        //描述文字
        binding.stripCardTvDesc.apply {
            // The description text defaults to visible and keeps the layout's own text, color and
            // size unless the matching attributes are present.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_tvDescVisible, true)) VISIBLE else GONE
            //文字
            if (ta.hasValue(R.styleable.StripCardView_scv_tvDesc)) {
                text = ta.getString(R.styleable.StripCardView_scv_tvDesc)
            }
            //文字颜色
            if (ta.hasValue(R.styleable.StripCardView_scv_tvDescColor)) {
                setTextColor(
                    ta.getColor(
                        R.styleable.StripCardView_scv_tvDescColor, -1
                    )
                )
            }
            //文字大小
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_tvDescSize, -1).takeIf { it != -1 }?.run {
                // As with the title, the rounded pixel size is forwarded as a Float.
                updateTextSize(this.toFloat())
            }
            //文字加粗
            updateTextBold(ta.getBoolean(R.styleable.StripCardView_scv_tvDescBold, false))

            //末尾外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_tvDescMarginEnd, -1).takeIf { it != -1 }?.run {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // The end margin is applied only for a value other than -1, and reassigning
                    // the params triggers a layout pass.
                    marginEnd = this@run
                    layoutParams = this
                }
            }
        }

        //点
        binding.stripCardIvDot.apply {
            // Unlike the icons, the dot defaults to hidden, and its visibility does not depend on
            // scv_ivDot, so a visible dot without an icon shows the layout's drawable.
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_ivDotVisible, false)) VISIBLE else GONE
            //点图标
            ta.getResourceId(R.styleable.StripCardView_scv_ivDot, -1).takeIf { it != -1 }?.run {
                // The size is read only when a dot icon exists, and one value serves as both sides
                // of a square. For example, 6dp at density 3 gives 18 for both width and height.
                val size = ta.getDimensionPixelSize(
                    R.styleable.StripCardView_scv_ivDotSize, 0
                )
                loadImage(this, glideCallback = OverrideSquareSizeCallback(size))
            }

            //末尾外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_ivDotMarginEnd, -1).takeIf { it != -1 }?.run {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    marginEnd = this@run
                    layoutParams = this
                }
            }
        }

        //右侧图片
        binding.stripCardIvRight.apply {
            // The right icon uses the same id sentinel as the other icons and is GONE when no icon
            // is given, even if its visible flag stays true.
            val icon = ta.getResourceId(R.styleable.StripCardView_scv_ivRightIcon, -1)
            visibility =
                if (ta.getBoolean(R.styleable.StripCardView_scv_ivRightVisible, true) && icon != -1
                ) VISIBLE else GONE
            val imgWidth = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivRightWidth, 0
            )
            val imgHeight = ta.getDimensionPixelSize(
                R.styleable.StripCardView_scv_ivRightHeight, 0
            )
            // The right icon is loaded at the width and height read above, with 0 passed for any
            // dimension that is absent.
            if (icon != -1) loadImage(icon, glideCallback = OverrideSizeCallback(imgWidth, imgHeight))

            //右图颜色
            if (ta.hasValue(R.styleable.StripCardView_scv_ivRightColor)) {
                // Tinting happens only when scv_ivRightColor is present, so the -1 white fallback
                // is never applied.
                setColorFilter(
                    ta.getColor(
                        R.styleable.StripCardView_scv_ivRightColor, -1
                    )
                )
            }

            //末尾外边距
            ta.getDimensionPixelSize(R.styleable.StripCardView_scv_ivRightMarginEnd, -1)
                .takeIf { it != -1 }?.run {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginEnd = this@run
                        layoutParams = this
                    }
                }
        }

        // This must stay the last use of ta; any attribute read added for a child has to be placed
        // above it.
        ta.recycle()
    }

    //region setIvLeft
    fun setIvLeft(block: AppCompatImageView.() -> Unit) {
        // The block runs immediately on the left image, so its changes replace the values the
        // attributes applied during init.
        binding.stripCardIvLeft.block()
    }
    //endregion

    //region setTvTitle
    fun setTvTitle(block: AppCompatTextView.() -> Unit) {
        // The title is passed as its AppCompatTextView, so callers can change text, color or
        // visibility after construction.
        binding.stripCardTvTitle.block()
    }
    //endregion

    //region setIvDesc
    fun setIvDesc(block: AppCompatImageView.() -> Unit) {
        // The block runs immediately on the description icon and can replace what the attributes
        // set.
        binding.stripCardIvDesc.block()
    }
    //endregion

    //region setTvDesc
    fun setTvDesc(block: AppCompatTextView.() -> Unit) {
        // The description text is passed as its AppCompatTextView, and the block's changes replace
        // the attribute values.
        binding.stripCardTvDesc.block()
    }
    //endregion

    //region setViewDesc
    fun setViewDesc(block: View.() -> Unit) {
        // stripCardViewDesc reads no attributes during init, so this method is the only place in
        // this class that configures it.
        binding.stripCardViewDesc.block()
    }
    //endregion

    //region setIvDot
    fun setIvDot(block: AppCompatImageView.() -> Unit) {
        // The dot is passed as its image view, and the block can show it even when
        // scv_ivDotVisible left it hidden.
        binding.stripCardIvDot.block()
    }
    //endregion

    //region setIvRight
    fun setIvRight(block: AppCompatImageView.() -> Unit) {
        // The block runs immediately on the right image and can replace its tint, drawable or
        // visibility.
        binding.stripCardIvRight.block()
    }
    //endregion
}
