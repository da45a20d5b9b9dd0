package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

/**
 * No-op callback setup for loadImage; it registers no listeners.
 */
internal object CommonImageExtKtLoadImage1 : (GlideCallback<Drawable?>) -> Unit {
    override fun invoke(it: GlideCallback<Drawable?>) {

    }
}
