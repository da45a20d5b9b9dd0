/*
 * Extension helpers that turn Android resource ids into bitmaps, drawables, colors, string arrays
 * and strings. They resolve each id against the application context from Utils.getApp(), except
 * that toString2 accepts an explicit context.
 */
package com.tornebex.common.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils

/**
 * 将资源id转成位图[Bitmap]
 *
 * 注：缩放大小为0时，不进行大小缩放
 *
 * @param newWidth 缩放后的宽度
 * @param newHeight 缩放后的高度
 */
fun @receiver:DrawableRes Int.toBitmap(newWidth: Int = 0, newHeight: Int = 0): Bitmap? {
    val bitmap = ImageUtils.getBitmap(this)
    // Scaling needs both sizes non-zero, so toBitmap(100) with the default height of 0 returns the
    // unscaled bitmap.
    return if (newWidth != 0 && newHeight != 0) {
        ImageUtils.scale(bitmap, newWidth, newHeight)
    } else {
        bitmap
    }
}

fun @receiver:DrawableRes Int.toDrawable(): Drawable? {
    return ContextCompat.getDrawable(Utils.getApp(), this)
}

fun @receiver:ColorRes Int.toColor(): Int {
    return ContextCompat.getColor(Utils.getApp(), this)
}

fun @receiver:ArrayRes Int.toStringArray(): Array<String> {
    return Utils.getApp().resources.getStringArray(this)
}

fun @receiver:StringRes Int.toString2(
    context: Context? = null,
    vararg formatArgs: Any?
): String {
    val newContext = context ?: Utils.getApp()
    // Without format arguments the plain getString is used, so any placeholders in the string are
    // returned unformatted.
    return if (formatArgs.isNotEmpty()) {
        newContext.getString(this, *formatArgs)
    } else {
        newContext.getString(this)
    }
}
