/*
 * Shared singleton GifDrawable GlideCallback setup function that leaves the given callback
 * untouched.
 */
package com.tornebex.common.ext

import com.tornebex.common.ext.glide.GlideCallback
import com.bumptech.glide.load.resource.gif.GifDrawable

internal object NoOpGifCallbackSetup : (GlideCallback<GifDrawable?>) -> Unit {

    override fun invoke(callback: GlideCallback<GifDrawable?>) {

    }
}
