/*
 * Square variant of OverrideSizeCallback: gives a Glide callback options using one size for both
 * sides.
 */
package com.tornebex.common.ui.views

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

internal class OverrideSquareSizeCallback(
    private val size: Int
) : (GlideCallback<Drawable>) -> Unit {

    override fun invoke(callback: GlideCallback<Drawable>) {
        callback.options(OverrideSquareSizeOptions(size = size))
    }
}
