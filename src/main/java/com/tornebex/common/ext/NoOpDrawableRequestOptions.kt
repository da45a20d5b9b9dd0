/*
 * Shared singleton Drawable request option function that makes no changes to the GlideRequest.
 */
package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tiamosu.fly.imageloader.glide.GlideRequest

internal object NoOpDrawableRequestOptions : (GlideRequest<Drawable?>) -> Unit {
    override fun invoke(request: GlideRequest<Drawable?>) {

    }
}
