/*
 * Image-loader builder setup for a circular crop with a cross-fade, followed by options the caller
 * supplies.
 */
package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback
import com.tiamosu.fly.imageloader.glide.ImageConfigImpl.Builder

internal class CircleImageOptions(
    private val block: (GlideCallback<Drawable?>) -> Unit
) : (Builder) -> Unit {

    override fun invoke(builder: Builder) {
        builder.circleCrop()
        builder.crossFade()

        GlideCallback<Drawable?>().apply {
            block.invoke(this)
            // These options run after the crop and fade calls on the same builder; a null options
            // value is skipped.
            options?.invoke(builder)
        }
    }
}
