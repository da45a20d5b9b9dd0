package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

/**
 * No-op callback setup for circle images; it registers no listeners.
 */
internal object CommonImageExtKtLoadCircleImage1 : (GlideCallback<Drawable?>) -> Unit {
    override fun invoke(it: GlideCallback<Drawable?>) {
    }
}
