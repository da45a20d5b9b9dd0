/*
 * Shared singleton Bitmap request option function that makes no changes to the GlideRequest.
 */
package com.tornebex.common.ext

import android.graphics.Bitmap
import com.tiamosu.fly.imageloader.glide.GlideRequest

internal object NoOpBitmapRequestOptions : (GlideRequest<Bitmap?>) -> Unit {
    override fun invoke(request: GlideRequest<Bitmap?>) {

    }
}
