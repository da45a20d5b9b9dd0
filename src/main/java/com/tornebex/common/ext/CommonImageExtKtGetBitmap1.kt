package com.tornebex.common.ext

import android.graphics.Bitmap
import com.tiamosu.fly.imageloader.glide.GlideRequest

/**
 * No-op request option: the Glide request is passed through unchanged.
 */
internal object CommonImageExtKtGetBitmap1 : (GlideRequest<Bitmap?>) -> Unit {
    override fun invoke(it: GlideRequest<Bitmap?>) {

    }
}
