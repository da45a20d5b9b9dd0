/*
 * Fixes the behaviour of the number formatting and unit conversion extensions. For format this
 * covers rounding, grouping, units, the NaN placeholder and trailing-zero cutting. For the size
 * helpers it covers pt conversions based on a 375 pt design width.
 */
package com.tornebex.common.ext

import android.app.Activity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

// Robolectric's default screen: 320 x 470 px at mdpi (density 1).
@RunWith(RobolectricTestRunner::class)
class FormatUnitsTest {

    @Test
    fun priceLabelAsAScreenFormatsIt() {
        // One digit keeps .5, grouping adds the thousands comma, and the unit is appended.
        assertEquals("1,234.5元", 1234.5.format(1, unit = "元", isGroupingUsed = true))
    }

    @Test
    fun formatRoundsDownByDefaultAndHalfUpWhenAsked() {
        // By default, two digits are cut toward zero: 1.239 gives 1.23 and -1.239 gives -1.23, and
        // 12.99 with 0 digits gives 12. Half-up turns 1.235 into 1.24.
        val got = listOf(1.239.format(), 1.235.format(isHalfUp = true), (-1.239).format(), 12.99.format(0))
        assertEquals(listOf("1.23", "1.24", "-1.23", "12"), got)
    }

    @Test
    fun nanDefaultAndCutZero() {
        // NaN prints def, "-" by default, followed by the unit.
        val nan = listOf(Double.NaN.format(unit = "%"), Double.NaN.format(unit = "%", def = "N/A"))
        assertEquals(listOf("-%", "N/A%"), nan)
        // isCutZero drops trailing fraction zeros and a bare point: 1.500 becomes 1.5 and 2.00
        // becomes 2. Integer zeros stay, as in 100, and without the flag 1.5 prints 1.500.
        val cut = listOf(1.5.format(3, isCutZero = true), 2.0.format(isCutZero = true), 100.0.format(0, isCutZero = true),
            10.05.format(3, isHalfUp = true, isCutZero = true), 1.5.format(3))
        assertEquals(listOf("1.5", "2", "100", "10.05", "1.500"), cut)
    }

    @Test
    fun ptFollowsTheScreenWidthOf375() {
        // At 320 px wide, 1pt is 320/375 ≈ 0.853 px, so 10pt gives 8.53, rounded to 9, and 187.5pt
        // gives 160. At density 1, 375pt is 320 dp and 10.6 px rounds to 11 dp.
        assertEquals(listOf(320, 9, 320, 11), listOf(appScreenWidth, 10.pt2px, 375.pt2dp, 10.6f.px2dp))
        assertEquals(160f, 187.5f.pt2px, 0.001f)
        assertEquals(320 to 470, screenWidth to appScreenHeight)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(listOf(24, 24), listOf(activity, activity.application).map { it.getStatusBarHeight })
    }
}
