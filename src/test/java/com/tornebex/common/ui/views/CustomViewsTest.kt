/*
 * Robolectric tests that build TitleBarLayout, StripCardView and TabBarItem from styled attributes
 * and check their child views. make() turns strings of the form "name=value" into an AttributeSet.
 * It finds each attribute id by reflection on R.attr, adding a prefix for each view type, then
 * attaches the view to root and idles. Image loads are checked through req(), which reads the
 * Glide request stored as a tag on an ImageView and reports its model and override size. Icon
 * colours are compared with tint(), an SRC_ATOP PorterDuffColorFilter, which is what the tests
 * expect the views to apply.
 */
package com.tornebex.common.ui.views

import android.app.Activity
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.os.*
import android.view.*
import android.view.ViewGroup.MarginLayoutParams
import android.widget.*
import androidx.navigation.*
import com.tornebex.common.R
import com.tornebex.common.ext.*
import com.tornebex.common.ui.views.tabview.TabBarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {

    // setup() resumes the activity, and root is its content view, so every view that is made is
    // attached to a window.
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    // pre plus the key gives the field name, so "tbl_" with "titleBarHeight" looks up
    // R.attr.tbl_titleBarHeight. A name that does not exist throws NoSuchFieldException.
    private fun <T : View> make(new: (android.util.AttributeSet) -> T, pre: String, attrs: Array<out String>): T {
        val set = Robolectric.buildAttributeSet()
        // Each pair is split on "=". If a value itself contains "=", the destructuring takes only
        // the first two parts.
        attrs.map { it.split("=") }.forEach { (k, v) -> set.addAttribute(R.attr::class.java.getField(pre + k).getInt(null), v) }
        // The view is added to root before it is returned, so the assertions run against a view
        // attached to the activity.
        return new(set.build()).also { root.addView(it); viewIdle(0) }
    }

    private fun title(vararg a: String) = make({ TitleBarLayout(activity, it) }, "tbl_", a)
    private fun strip(vararg a: String) = make({ StripCardView(activity, it) }, "scv_", a)
    private fun tab(vararg a: String) = make({ TabBarItem(activity, it) }, "tbi_", a)
    private fun View.v(id: Int): View = findViewById(id)
    private fun View.img(id: Int) = findViewById<ImageView>(id)
    private fun View.txt(id: Int) = findViewById<TextView>(id)
    // Works only for a view whose background is a ColorDrawable. Any other background throws
    // ClassCastException.
    private fun View.bg() = (background as ColorDrawable).color
    // Returns the start and end margins as a pair. It works only for views whose layout params are
    // MarginLayoutParams.
    private fun View.mg() = (layoutParams as MarginLayoutParams).let { it.marginStart to it.marginEnd }
    // c is a full ARGB Long such as 0xFF0000FF and is narrowed to Int. assertEquals depends on the
    // filters comparing equal by colour and mode.
    private fun tint(c: Long) = PorterDuffColorFilter(c.toInt(), PorterDuff.Mode.SRC_ATOP)
    // Formats the private model, overrideWidth and overrideHeight fields of the request, for
    // example "<drawable id> 10x12". A view that has no request gives a null tag, and this then
    // throws.
    private fun req(iv: ImageView): String {
        val r = iv.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        fun f(n: String) = r.javaClass.getDeclaredField(n).apply { isAccessible = true }.get(r)
        return "${f("model")} ${f("overrideWidth")}x${f("overrideHeight")}"
    }

    @Test
    fun titleBarAttributeGroups() {
        // onlyStatusBar is expected to hide the title frame and keep a status-bar view of height
        // 24 in the given colour.
        val status = title("visibleViewBar=onlyStatusBar", "statusBarColor=#FF0000")
        val sb = status.v(R.id.titleBarViewStatusBar)
        assertEquals(listOf(View.GONE, 24, 0xFFFF0000.toInt()), listOf(status.v(R.id.titleBarFlTitleBar).visibility, sb.layoutParams.height, sb.bg()))
        val bar = title(
            "visibleViewBar=onlyTitleBar", "titleBarColor=#00FF00",
            "titleBarHeight=60px", "ivLeftIcon=@drawable/example_icon_back",
            "ivLeftWidth=10px", "ivLeftHeight=12px", "ivLeftColor=#0000FF",
            "tvTitleColor=#123456", "tvTitleSize=20px", "tvTitleBold=true",
            "tvTitleGravity=start",
            "tvRightMarginEnd=7px", "tvRightPaddingRight=4px",
            "lineBotVisible=true", "lineBotHeight=2px", "lineBotColor=#654321"
        )
        // onlyTitleBar is expected to hide the status-bar view.
        assertEquals(View.GONE, bar.v(R.id.titleBarViewStatusBar).visibility)
        val fl = bar.v(R.id.titleBarFlTitleBar)
        assertEquals(0xFF00FF00.toInt() to 60, fl.bg() to fl.layoutParams.height)
        val left = bar.img(R.id.titleBarIvLeft)
        assertEquals(tint(0xFF0000FF), left.colorFilter)
        // ivLeftWidth and ivLeftHeight become the override size of the left icon's image request,
        // giving 10x12.
        assertEquals("${R.drawable.example_icon_back} 10x12", req(left))
        val t = bar.txt(R.id.titleBarTvTitle)
        // Sizes given in px are not scaled, so tvTitleSize=20px gives a textSize of 20f.
        assertEquals(listOf(0xFF123456.toInt(), 20f, Typeface.BOLD), listOf(t.currentTextColor, t.textSize, t.typeface.style))
        assertEquals(Gravity.START, (t.layoutParams as FrameLayout.LayoutParams).gravity)
        val right = bar.txt(R.id.titleBarTvRight)
        // tvRightMarginEnd sets the end margin and tvRightPaddingRight sets the right padding, 7
        // and 4.
        assertEquals(7 to 4, right.mg().second to right.paddingRight)
        val line = bar.v(R.id.titleBarViewLineBot)
        assertEquals(listOf(View.VISIBLE, 0xFF654321.toInt(), 2), listOf(line.visibility, line.bg(), line.layoutParams.height))
        // A bar made with no attributes centres its title.
        assertEquals(Gravity.CENTER, (title().txt(R.id.titleBarTvTitle).layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun titleBarAsTheExampleUsesIt() {
        val bar = title("ivLeftIcon=@drawable/example_icon_back", "tvTitle=Common Example")
        // Waits until the left icon has loaded before checking the title and the clicks.
        viewWaitUntil { bar.img(R.id.titleBarIvLeft).drawable != null }
        assertEquals("Common Example", bar.txt(R.id.titleBarTvTitle).text.toString())
        var rights = 0
        bar.setTvRightClick { rights++ }
        bar.setTvTitle { text = "New" }
        val right = bar.txt(R.id.titleBarTvRight)
        repeat(2) { right.performClick() }
        // Two back-to-back clicks count once. After a 600 ms sleep a third click counts again, so
        // rights ends at 2.
        SystemClock.sleep(600)
        right.performClick()
        assertEquals(2 to "New", rights to bar.txt(R.id.titleBarTvTitle).text.toString())
        var ups = 0
        var backs = 0
        // A NavController stub attached to the bar counts calls to navigateUp and reports success.
        Navigation.setViewNavController(bar, object : NavController(activity) {
            override fun navigateUp() = true.also { ups++ }
        })
        // With the default isNavigateUp, a click on the left icon is expected to run the callback
        // and also navigate up. With false only the callback runs, which gives backs 2 and ups 1.
        bar.setPageBack { backs++ }
        bar.img(R.id.titleBarIvLeft).performClick()
        bar.setPageBack(isNavigateUp = false) { backs++ }
        bar.img(R.id.titleBarIvLeft).performClick()
        assertEquals(2 to 1, backs to ups)
    }

    @Test
    fun stripCardAttributesAndSetter() {
        val card = strip(
            "lineTopVisible=true", "lineTopColor=#111111", "lineTopHeight=3px",
            "lineTopMarginEnd=8px",
            "ivDescIcon=@drawable/example_icon_arrow", "ivDescColor=#222222",
            "tvTitle=Notifications", "tvTitleColor=#333333", "tvTitleSize=18px",
            "tvTitleBold=true", "tvDescVisible=false", "ivDotVisible=true",
            "ivDot=@drawable/example_tab_selected", "ivDotSize=6px", "ivDotMarginEnd=9px"
        )
        val top = card.v(R.id.stripCardViewTopLine)
        // lineTopMarginEnd sets only the end margin, so the margins are 0 and 8.
        assertEquals(listOf(View.VISIBLE, 0xFF111111.toInt(), 3, 0 to 8), listOf(top.visibility, top.bg(), top.layoutParams.height, top.mg()))
        // Views left unconfigured, and the description text switched off by tvDescVisible=false,
        // are expected to be GONE.
        val gone = listOf(R.id.stripCardViewBotLine, R.id.stripCardIvLeft, R.id.stripCardIvRight, R.id.stripCardTvDesc)
        assertEquals(List(4) { View.GONE }, gone.map { card.v(it).visibility })
        val desc = card.img(R.id.stripCardIvDesc)
        assertEquals(View.VISIBLE to tint(0xFF222222), desc.visibility to desc.colorFilter)
        val t = card.txt(R.id.stripCardTvTitle)
        assertEquals(listOf("Notifications", 0xFF333333.toInt(), 18f, Typeface.BOLD), listOf(t.text.toString(), t.currentTextColor, t.textSize, t.typeface.style))
        val dot = card.img(R.id.stripCardIvDot)
        assertEquals(View.VISIBLE to 9, dot.visibility to dot.mg().second)
        // ivDotSize=6px gives a square override of 6x6 for the dot image.
        assertEquals("${R.drawable.example_tab_selected} 6x6", req(dot))
        card.setTvDesc { text = "On" }
        assertEquals("On", card.txt(R.id.stripCardTvDesc).text.toString())
        // an icon the app sets later on an image left without one in XML stays
        card.setIvLeft { visibility = View.VISIBLE; setImageResource(R.drawable.example_icon_back) }
        // Ten rounds of idling plus 30 ms real sleeps give pending work time to finish before the
        // drawable is checked.
        repeat(10) { viewIdle(); Thread.sleep(30) }
        assertNotNull(card.img(R.id.stripCardIvLeft).drawable)
    }

    @Test
    fun tabItemTypesLayIconAndTextOut() {
        val kinds = listOf("picText", "textPic", "onlyPic", "onlyText").map {
            // drawablePadding is expected to become the top margin of the second child, so "pic0,
            // text5" means an image with margin 0 and then text with margin 5. The single-kind
            // types have one child.
            val box = tab("type=$it", "drawablePadding=5px").getChildAt(0) as LinearLayout
            (0 until box.childCount).joinToString { i ->
                box.getChildAt(i).let { v -> (if (v is TextView) "text" else "pic") + (v.layoutParams as MarginLayoutParams).topMargin }
            }
        }
        assertEquals(listOf("pic0, text5", "text0, pic5", "pic0", "text0"), kinds)
    }

    @Test
    fun tabItemSelectionSwapsIconsAndColours() {
        val item = tab(
            "iconNormal=@drawable/example_tab_normal", "iconSelected=@drawable/example_tab_selected",
            "iconNormalColor=#010101", "iconSelectedColor=#020202",
            "textNormalColor=#888888", "textSelectedColor=#1E6FD9"
        )
        // With no type given, the icon is expected to be the first child of the inner LinearLayout
        // and the text the second.
        val (icon, text) = (item.getChildAt(0) as LinearLayout).let { it.getChildAt(0) as ImageView to it.getChildAt(1) as TextView }
        // Checks three things together: the text colour, the icon tint and the drawable id of the
        // latest image request.
        fun check(t: Long, f: Long, r: Int) = assertEquals(
            Triple(t.toInt(), tint(f), "$r"), Triple(text.currentTextColor, icon.colorFilter, req(icon).substringBefore(" "))
        )
        item.isSelected = true
        check(0xFF1E6FD9, 0xFF020202, R.drawable.example_tab_selected)
        // Changing the normal colour and icon while the item is selected must not change what is
        // shown. The new values appear only once it is deselected.
        item.setTextColor(textNormalColor = 0xFF00AA00.toInt())
        item.setImgIcon(iconNormalResId = R.drawable.example_icon_back)
        check(0xFF1E6FD9, 0xFF020202, R.drawable.example_tab_selected)
        item.isSelected = false
        check(0xFF00AA00, 0xFF010101, R.drawable.example_icon_back)
        // When only a selected tint is set, deselecting is expected to clear the filter rather
        // than keep the selected tint.
        val onlySelectedTint = tab("iconSelectedColor=#020202").apply { isSelected = true; isSelected = false }
        assertNull(((onlySelectedTint.getChildAt(0) as LinearLayout).getChildAt(0) as ImageView).colorFilter)
    }
}
