package com.tornebex.common.ext

import android.graphics.Bitmap
import com.tornebex.common.ext.glide.GlideCallback

/**
 * No-op callback setup: no listeners are registered on the callback.
 */
internal object CommonImageExtKtGetBitmap2 : (GlideCallback<Bitmap?>) -> Unit {

    override fun invoke(it: GlideCallback<Bitmap?>) {

    }
}
