package com.tornebex.common.ui.views

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

internal class StripCardView7LoadImage(
    private val size: Int
) : Function1<GlideCallback<Drawable>, Unit> {

    override fun invoke(loadImage: GlideCallback<Drawable>) {
        // Every load made through this callback decodes to a square of this size.
        loadImage.options(StripCardView7Options(size = size))
    }
}
