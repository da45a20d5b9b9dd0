/*
 * Function object that, given a Glide callback, passes it options built from the stored width and
 * height.
 */
package com.tornebex.common.ui.views

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

internal class OverrideSizeCallback(
    private val imgWidth: Int,
    private val imgHeight: Int
) : (GlideCallback<Drawable>) -> Unit {

    override fun invoke(callback: GlideCallback<Drawable>) {
        // Both values go through unchanged, with no clamping of zero or negative sizes.
        callback.options(
            OverrideSizeOptions(
                imgWidth = imgWidth,
                imgHeight = imgHeight
            )
        )
    }
}
