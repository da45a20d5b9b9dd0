/*
 * Overrides an image config builder to a square; for example, size 96 gives override(96, 96).
 */
package com.tornebex.common.ui.views

import com.tiamosu.fly.imageloader.glide.ImageConfigImpl

internal class OverrideSquareSizeOptions(
    private val size: Int
) : (ImageConfigImpl.Builder) -> Unit {

    override fun invoke(builder: ImageConfigImpl.Builder) {
        builder.override(size, size)
    }
}
