/*
 * Builds one tab cell: a FrameLayout holding a centered vertical LinearLayout with an icon, a
 * label, or both, configured from TabBarItem XML attributes. The constructor reads the attributes
 * into fields, then initView creates the child views and orders them by item type. It then assigns
 * the selected state, which runs through setSelected into textChange and imgChange to pick text
 * colors, icons and tints. For icon resources and colors, -1 means "not set". The public setters
 * store new values and reapply them for the current selection.
 */
package com.tornebex.common.ui.views.tabview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.tornebex.common.R
import com.tornebex.common.ext.pt2px
import com.tornebex.common.ext.loadImage

class TabBarItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /* 图标正常显示 */
    @DrawableRes
    private var iconNormalResId = -1

    /* 图标选中显示 */
    @DrawableRes
    private var iconSelectedResId = -1

    /* 图标正常显示颜色 */
    @ColorInt
    private var iconNormalColor = -1

    /* 图标选中显示颜色 */
    @ColorInt
    private var iconSelectedColor = -1

    /* 图标宽度 */
    private var iconWidth = 12

    /* 图标高度 */
    private var iconHeight = 12

    /* 显示的文字 */
    private var text: String? = null

    /* 文字的大小 */
    private var textSize = 12F

    /* 文字正常显示颜色 */
    @ColorInt
    private var textNormalColor = -1

    /* 文字选中显示颜色 */
    @ColorInt
    private var textSelectedColor = -1

    /* 是否加粗字体 */
    private var isTextBold = false

    /* 图标和文字之间的间距 */
    private var drawablePadding = 0

    /* 是否是选中状态 */
    private var isItemSelected = false

    /* 当前item是第几个 */
    var tabPosition = -1

    /* item的类型 */
    private var itemType = 0

    /* ImageView */
    private var imgIcon: AppCompatImageView? = null

    /* TextView */
    private var tvText: AppCompatTextView? = null

    /**
     * These values are matched against the tbi_type attribute in initView; TYPE_PIC_TEXT is the
     * default when the attribute is absent.
     */
    companion object {
        /* 图标在上，文字在下 */
        const val TYPE_PIC_TEXT = 0

        /* 文字在上，图标在下 */
        const val TYPE_TEXT_PIC = 1

        /* 只显示图标 */
        const val TYPE_ONLY_PIC = 2

        /* 只显示文字 */
        const val TYPE_ONLY_TEXT = 3
    }

    init {

        // Each missing attribute falls back to a default: -1 for icon resources and icon colors,
        // gray and white for the label colors, and 12pt converted to pixels for icon and text
        // sizes.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TabBarItem)
        iconNormalResId = ta.getResourceId(R.styleable.TabBarItem_tbi_iconNormal, -1)
        iconNormalColor = ta.getColor(R.styleable.TabBarItem_tbi_iconNormalColor, -1)
        iconSelectedResId = ta.getResourceId(R.styleable.TabBarItem_tbi_iconSelected, -1)
        iconSelectedColor = ta.getColor(R.styleable.TabBarItem_tbi_iconSelectedColor, -1)
        iconWidth = ta.getDimensionPixelSize(R.styleable.TabBarItem_tbi_iconWidth, 12.pt2px)
        iconHeight = ta.getDimensionPixelSize(R.styleable.TabBarItem_tbi_iconHeight, 12.pt2px)
        text = ta.getString(R.styleable.TabBarItem_tbi_text)
        textSize = ta.getDimensionPixelSize(R.styleable.TabBarItem_tbi_textSize, 12.pt2px).toFloat()
        textNormalColor = ta.getColor(R.styleable.TabBarItem_tbi_textNormalColor, Color.GRAY)
        textSelectedColor = ta.getColor(R.styleable.TabBarItem_tbi_textSelectedColor, Color.WHITE)
        isTextBold = ta.getBoolean(R.styleable.TabBarItem_tbi_textBold, false)
        drawablePadding = ta.getDimensionPixelSize(R.styleable.TabBarItem_tbi_drawablePadding, 0)
        isItemSelected = ta.getBoolean(R.styleable.TabBarItem_tbi_selected, false)
        itemType = ta.getInt(R.styleable.TabBarItem_tbi_type, TYPE_PIC_TEXT)
        // The TypedArray is recycled only after every value has been copied into a field, because
        // it must not be read after recycle.
        ta.recycle()

        // initView must run after the fields are filled, since createImg and createText read the
        // sizes, text and colors.
        initView(context)
    }

    /**
     * init view
     *
     * @param context
     */
    private fun initView(context: Context) {
        // 1、创建一个父亲布局-垂直线性显示
        val containerLayout = LinearLayout(context)
        containerLayout.orientation = LinearLayout.VERTICAL
        containerLayout.gravity = Gravity.CENTER
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        containerLayout.layoutParams = params

        // 2、初始化ImageView
        imgIcon = createImg(context)

        // 3、初始化textView
        tvText = createText(context)

        // 4、将当前Image和textView添加父布局
        when (itemType) {
            // The margin is set after addView. The LinearLayout converts the child's FrameLayout
            // params into its own margin-aware params, and the margin is set on those. Reassigning
            // them makes the change take effect.
            TYPE_PIC_TEXT -> {
                containerLayout.addView(imgIcon)
                containerLayout.addView(tvText)
                tvText?.layoutParams = tvText?.layoutParams.apply {
                    (this as? MarginLayoutParams)?.topMargin = drawablePadding
                }
            }

            // Mirror of the previous case: the label comes first, and the gap goes on top of the
            // icon.
            TYPE_TEXT_PIC -> {
                containerLayout.addView(tvText)
                containerLayout.addView(imgIcon)
                imgIcon?.layoutParams = imgIcon?.layoutParams.apply {
                    (this as? MarginLayoutParams)?.topMargin = drawablePadding
                }
            }

            TYPE_ONLY_PIC -> {
                containerLayout.addView(imgIcon)
            }

            // A type value outside 0..3 adds neither child, which leaves the container empty.
            TYPE_ONLY_TEXT -> {
                containerLayout.addView(tvText)
            }
        }

        // 5、将containerLayout添加当前布局
        addView(containerLayout)

        // Assigning isSelected goes through the overridden setSelected, so the initial colors and
        // icon are applied. This has to happen after imgIcon and tvText exist, or the safe calls
        // would do nothing.
        isSelected = isItemSelected
    }

    /**
     * set selected
     *
     * @param selected
     */
    override fun setSelected(selected: Boolean) {
        // The visual state is updated before the View's own selected flag changes, so both stay in
        // step on every selection change.
        setSelectedStatus(selected)
        super.setSelected(selected)
    }

    /**
     * Public so a caller can restyle the item for a state without changing the View's selected
     * flag.
     */
    fun setSelectedStatus(selected: Boolean) {
        textChange(selected)
        imgChange(selected)
    }

    /**
     * text select status change
     *
     * @param isSelect
     */
    private fun textChange(isSelect: Boolean = isSelected) {
        // When called with no argument, the View's current selected flag is used, for example
        // after setTextColor.
        if (isSelect) {
            tvText?.setTextColor(textSelectedColor)
        } else {
            tvText?.setTextColor(textNormalColor)
        }
    }

    /**
     * image select status change
     *
     * @param isSelect
     */
    private fun imgChange(isSelect: Boolean = isSelected) {
        if (isSelect) {
            //加载选中图片
            if (iconSelectedResId != -1) {
                // A missing selected icon leaves the current image in place; a missing color
                // clears the filter.
                imgIcon?.loadImage(iconSelectedResId)
            }
            //加载图片重新设置颜色
            if (iconSelectedColor != -1) {
                // The tint applies on top of whichever drawable is loaded. Without a selected
                // color, any normal-state tint is removed.
                imgIcon?.setColorFilter(iconSelectedColor)
            } else {
                imgIcon?.clearColorFilter()
            }
        } else {
            //加载正常图片
            if (iconNormalResId != -1) {
                // If no normal icon is set, the last loaded image stays visible after deselection.
                imgIcon?.loadImage(iconNormalResId)
            }
            //设置正常显示颜色
            if (iconNormalColor != -1) {
                imgIcon?.setColorFilter(iconNormalColor)
            } else {
                imgIcon?.clearColorFilter()
            }
        }
    }

    /**
     * create img
     *
     * @param context
     * @return
     */
    private fun createImg(context: Context): AppCompatImageView {
        val imageView = AppCompatImageView(context)
        // The icon gets a fixed pixel size, 12pt converted by pt2px unless the XML overrides it.
        // These FrameLayout params are later converted by the LinearLayout.
        imageView.layoutParams = LayoutParams(iconWidth, iconHeight)
        if (iconNormalResId != -1) {
            imageView.loadImage(iconNormalResId)
        }
        return imageView
    }

    /**
     * create text
     *
     * @param context
     * @return
     */
    private fun createText(context: Context): AppCompatTextView {
        val textView = AppCompatTextView(context)
        textView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.text = text
        // The size is set in raw pixels because getDimensionPixelSize already converted the XML
        // value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // The label starts in the normal color. The later selection pass in initView overwrites it
        // if the item starts selected.
        if (textNormalColor != -1) {
            textView.setTextColor(textNormalColor)
        }
        if (isTextBold) {
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        return textView
    }

    /**
     * Runs the block on the inner icon and returns this for chaining. A tint or image set here is
     * replaced at the next selection change whenever a stored icon or color exists.
     */
    fun setImg(block: AppCompatImageView.() -> Unit) = apply {
        imgIcon?.apply(block)
    }

    /**
     * set icon
     *
     * @param iconNormalResId
     * @param iconSelectedResId
     */
    fun setImgIcon(@DrawableRes iconNormalResId: Int = -1, @DrawableRes iconSelectedResId: Int = -1) {
        // An argument of -1, the default, keeps the stored resource, so either icon can be updated
        // alone.
        if (iconNormalResId != -1) {
            this.iconNormalResId = iconNormalResId
        }
        if (iconSelectedResId != -1) {
            this.iconSelectedResId = iconSelectedResId
        }
        // Applies the new resources at once for the current selected state.
        imgChange()
    }

    /**
     * A text color set through this block lasts only until the next selection change, because
     * textChange always applies the stored colors.
     */
    fun setText(block: AppCompatTextView.() -> Unit) = apply {
        tvText?.apply(block)
    }

    /**
     * set text color
     *
     * @param textNormalColor
     * @param textSelectedColor
     */
    fun setTextColor(@ColorInt textNormalColor: Int = -1, @ColorInt textSelectedColor: Int = -1) {
        // Same -1 rule as setImgIcon. For example, setTextColor(textSelectedColor = red) changes
        // only the selected color, and textChange repaints the label at once if the item is
        // selected.
        if (textNormalColor != -1) {
            this.textNormalColor = textNormalColor
        }
        if (textSelectedColor != -1) {
            this.textSelectedColor = textSelectedColor
        }
        textChange()
    }
}
