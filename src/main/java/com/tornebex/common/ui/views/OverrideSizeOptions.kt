/*
 * Applies the stored width and height to an image config builder through its override call.
 */
package com.tornebex.common.ui.views

import com.tiamosu.fly.imageloader.glide.ImageConfigImpl

internal class OverrideSizeOptions(
    private val imgWidth: Int,
    private val imgHeight: Int
) : (ImageConfigImpl.Builder) -> Unit {

    override fun invoke(builder: ImageConfigImpl.Builder) {
        builder.override(imgWidth, imgHeight)
    }
}
