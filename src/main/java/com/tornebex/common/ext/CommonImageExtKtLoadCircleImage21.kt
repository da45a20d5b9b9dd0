package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback
import com.tiamosu.fly.imageloader.glide.ImageConfigImpl.Builder

/**
 * Builds circle-image config: applies circle crop and cross-fade, then the caller's options.
 */
internal class CommonImageExtKtLoadCircleImage21(
    private val block: (GlideCallback<Drawable?>) -> Unit
) : (Builder) -> Unit {

    override fun invoke(p1: Builder) {
        p1.circleCrop()
        p1.crossFade()

        // The block must run first so it can set options; options applied afterwards may override
        // the crop and fade.
        GlideCallback<Drawable?>().apply {
            block.invoke(this)
            options?.invoke(p1)
        }
    }
}
