package com.tornebex.common.ext

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 格式化小数位数
 *
 * 1. [scale]：保留的小数位数
 * 2. [unit]：单位 默认不传入单位
 * 3. [def]：默认值 可以自定义一些字符串来替代默认 '-' 的值
 * 4. [isGroupingUsed]：是否开启千分位
 * 5. [isHalfUp]：是否采用四舍五入 默认舍弃模式
 * 6. [isCutZero]：是否舍弃小数点后所有零
 *
 * @param scale 保留小数位数
 * @param unit 上级指定的单位
 * @param def 父级传入的默认值 默认 '-'
 * @param isGroupingUsed 是否开启千分位
 * @param isHalfUp 是否采用四舍五入 默认舍弃模式
 * @param isCutZero 是否舍弃小数点后所有零
 * @return String
 */
fun Double.format(
    scale: Int = 2,
    unit: String? = null,
    def: Any? = null,
    isGroupingUsed: Boolean = false,
    isHalfUp: Boolean = false,
    isCutZero: Boolean = false
): String {
    val newUnit = unit ?: ""
    // NaN returns def (or "-" when def is null) followed by the unit, without being formatted.
    if (this.isNaN()) return "${def ?: "-"}${newUnit}"

    val decimalFormat = DecimalFormat(getPattern(scale)).apply {
        roundingMode = if (isHalfUp) {
            RoundingMode.HALF_UP
        } else {
            // The default mode is DOWN, which truncates toward zero; for example, 1.239 with scale
            // 2 gives "1.23", while HALF_UP gives "1.24".
            RoundingMode.DOWN
        }
        if (isGroupingUsed) {
            this.isGroupingUsed = true
            groupingSize = 3
        }
    }

    var newValue = decimalFormat.format(this)
    if (isCutZero) {
        // The check for the locale's decimal separator keeps trailing zeros in whole numbers like
        // "100" from being stripped.
        val separator = decimalFormat.decimalFormatSymbols.decimalSeparator
        if (newValue.indexOf(separator) > 0) {
            // Trailing zeros are removed first, then a bare separator left behind is dropped; for
            // example, "1.500" becomes "1.5" and "2.00" becomes "2".
            newValue = newValue.replace("0+?$".toRegex(), "") //去掉多余的0
            newValue = newValue.replace("[$separator]$".toRegex(), "") //如最后一位是.则去掉
        }
    }
    return "$newValue${newUnit}"
}

/**
 * 获取对应精确度的Pattern字符串
 *
 * 精确度为：[scale] <= 0  stringBuilder=0
 *           [scale] = 1  stringBuilder=0.0
 *           [scale] = 2  stringBuilder=0.00
 *           [scale] ...  ...
 * @param scale 保留小数位数
 * @return String
 */
private fun getPattern(scale: Int) =
    StringBuilder("0").apply {
        // A negative scale repeats zero times and gives pattern "0", which is an integer format.
        repeat(scale) { index ->
            if (index == 0) {
                append(".0")
            } else {
                append("0")
            }
        }
    }.toString()
