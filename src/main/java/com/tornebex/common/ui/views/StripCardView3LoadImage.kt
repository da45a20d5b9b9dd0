package com.tornebex.common.ui.views

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

internal class StripCardView3LoadImage(
    private val imgWidth: Int,
    private val imgHeight: Int
) : Function1<GlideCallback<Drawable>, Unit> {

    override fun invoke(loadImage: GlideCallback<Drawable>) {
        // The size is stored here and passed on, so every load made through this callback decodes
        // at the same width and height.
        loadImage.options(
            StripCardView3Options(
                imgWidth = imgWidth,
                imgHeight = imgHeight
            )
        )
    }
}
