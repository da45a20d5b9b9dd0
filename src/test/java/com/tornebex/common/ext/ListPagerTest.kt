/*
 * Covers the RecyclerView, ViewPager2 and View extensions: list init with dividers, fixed size and
 * nested scrolling; item and child click listeners that drop repeat clicks; multi-type delegates;
 * fragment paging; and small view helpers. Each list is added to a 320×400 area of a
 * FragmentActivity root and laid out through viewIdle() before its children are inspected. Rows
 * are 100×40 LinearLayouts holding a TextView with id text1. This gives fixed child sizes for the
 * divider and scroll-offset checks.
 */
package com.tornebex.common.ext

import android.os.*
import android.view.*
import android.widget.*
import androidx.fragment.app.*
import androidx.recyclerview.widget.*
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.*
import com.tornebex.common.ui.views.CustomDivider
import com.tornebex.common.utils.ViewPager2Helper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

class ViewRowHolder(v: View) : RecyclerView.ViewHolder(v)

/**
 * A minimal multi-type adapter. With no delegate added it still creates and binds one fixed-size
 * row per string.
 */
class ViewRowAdapter(items: List<String>) : BaseDelegateMultiAdapter<String, ViewRowHolder>(items.toMutableList()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewRowHolder(
        LinearLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(100, 40)
            addView(TextView(context).apply { id = android.R.id.text1 })
        }
    )
    override fun onBindViewHolder(holder: ViewRowHolder, position: Int) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = data[position]
    }
}

class ViewPageFragment : Fragment() {
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?) = View(requireContext())
}

class ViewPagerHostFragment : Fragment() {
    val pages = List(3) { ViewPageFragment() }
    lateinit var pager: ViewPager2
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?) = ViewPager2(requireContext()).also {
        // init binds the three pages to the pager for this fragment, then runs the block on the
        // pager.
        pager = it.init(this, pages) { currentItem = 0 }
    }
}

@RunWith(RobolectricTestRunner::class)
class ListPagerTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val root = FrameLayout(activity).apply { id = View.generateViewId() }.also { activity.setContentView(it) }

    /**
     * Builds a list, lets the block configure it with a fresh adapter, and returns it only after
     * layout, so getChildAt returns bound rows.
     */
    private fun list(vararg items: String, block: RecyclerView.(ViewRowAdapter) -> Unit): RecyclerView {
        val rv = RecyclerView(activity)
        root.addView(rv, 320, 400)
        rv.block(ViewRowAdapter(items.toList()))
        viewIdle()
        return rv
    }

    @Test
    fun screenListHasDividersAndNoRepeatClicks() {
        val clicks = mutableListOf<Int>()
        val rv = list("a", "b", "c") { a ->
            init(bindAdapter = a)
            a.setNbOnItemClickListener { _, _, p -> clicks += p }
        }
        assertTrue(rv.getItemDecorationAt(0) is CustomDivider && rv.hasFixedSize() && rv.isNestedScrollingEnabled)
        // Rows 0 and 1 get a 1-pixel bottom divider; the last row gets none.
        assertEquals(listOf(1, 1, 0), (0..2).map { rv.layoutManager!!.getBottomDecorationHeight(rv.getChildAt(it)) })
        // The second click on row 1 arrives within the repeat window and is dropped.
        repeat(2) { rv.getChildAt(1).performClick() }
        SystemClock.sleep(600)
        rv.getChildAt(2).performClick()
        // Row 1 counted once; row 2, clicked after the 600 ms sleep, counted normally.
        assertEquals(listOf(1, 2), clicks)
    }

    @Test
    fun initOptionsChildClicksAndMultiType() {
        val childClicks = mutableListOf<Int>()
        val rv = list("a", "bb") { a ->
            init(bindAdapter = a, isScroll = false, hasFixedSize = false)
            a.addChildClickViewIds(android.R.id.text1)
            a.setNbOnItemChildClickListener { _, v, p -> childClicks += p + v.id }
            // The view type is the string's length, so "a" → 1 and "bb" → 2.
            a.addMultiTypeDelegate { it.length }
        }
        assertFalse(rv.hasFixedSize() || rv.isNestedScrollingEnabled || rv.isFocusable)
        val a = rv.adapter as ViewRowAdapter
        assertEquals(1 to 2, a.getItemViewType(0) to a.getItemViewType(1))
        val text = rv.getChildAt(1).findViewById<View>(android.R.id.text1)
        repeat(2) { text.performClick() }
        // The recorded value is position plus view id; the repeat tap on row 1's text was dropped,
        // leaving one entry.
        assertEquals(listOf(1 + android.R.id.text1), childClicks)
    }

    @Test
    fun pagerShowsFragmentsAndHelperMoves() {
        val host = ViewPagerHostFragment()
        activity.supportFragmentManager.beginTransaction().add(root.id, host).commitNow()
        viewIdle()
        val pager = host.pager
        // The adapter holds all three pages, and the offscreen limit equals the page count, so
        // every page stays created.
        assertEquals(3 to 3, pager.adapter!!.itemCount to pager.offscreenPageLimit)
        // Swiping is disabled, and each page fragment is attached to the host.
        assertTrue(!pager.isUserInputEnabled && host.pages.all { it.isAdded })
        // The helper moves the pager to page 2 over 200 ms; it has settled there after
        // viewIdle(400).
        ViewPager2Helper(pager).setCurrentItem(2, 200)
        viewIdle(400)
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun viewExtensions() {
        val box = LinearLayout(activity)
        root.addView(box)
        var layouts = 0
        box.addOnGlobalLayoutListener { layouts++ }
        box.requestLayout(); viewIdle()
        box.requestLayout(); viewIdle()
        // The listener ran only for the first layout pass, not the second.
        assertEquals(1, layouts)
        val tv = TextView(activity)
        val other = FrameLayout(activity).apply { addView(tv) }
        box.addView(View(activity))
        // addChildView moves tv out of other and leaves it as box's only child, so the earlier
        // plain View is gone too.
        box.addChildView(tv, LinearLayout.LayoutParams(10, 10))
        box.addChildView(tv)
        // Adding tv again without params keeps a single child and the 10-pixel width from the
        // earlier params.
        assertEquals(listOf(1, 0, 10), listOf(box.childCount, other.childCount, tv.layoutParams.width))
        tv.removeFromParent()
        assertEquals(0, box.childCount)
        val rv = list(*Array(10) { "$it" }) { a -> init(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false), a) }
        rv.scrollBy(250, 0)
        viewIdle()
        // With 100-pixel rows laid out horizontally, scrolling 250 pixels gives a computed scroll
        // offset of 250.
        assertEquals(250, (rv.layoutManager as LinearLayoutManager).getRealScrollX)
    }
}
