/*
 * Shared singleton Bitmap GlideCallback setup function that leaves the given callback untouched.
 */
package com.tornebex.common.ext

import android.graphics.Bitmap
import com.tornebex.common.ext.glide.GlideCallback

internal object NoOpBitmapCallbackSetup : (GlideCallback<Bitmap?>) -> Unit {

    override fun invoke(callback: GlideCallback<Bitmap?>) {

    }
}
