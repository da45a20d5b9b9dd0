/*
 * Shared singleton GifDrawable request option function that makes no changes to the GlideRequest.
 */
package com.tornebex.common.ext

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.tiamosu.fly.imageloader.glide.GlideRequest

internal object NoOpGifRequestOptions : (GlideRequest<GifDrawable?>) -> Unit {
    override fun invoke(request: GlideRequest<GifDrawable?>) {

    }
}
