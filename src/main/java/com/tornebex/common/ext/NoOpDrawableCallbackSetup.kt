/*
 * Shared singleton Drawable GlideCallback setup function that leaves the given callback untouched.
 */
package com.tornebex.common.ext

import android.graphics.drawable.Drawable
import com.tornebex.common.ext.glide.GlideCallback

internal object NoOpDrawableCallbackSetup : (GlideCallback<Drawable?>) -> Unit {

    override fun invoke(callback: GlideCallback<Drawable?>) {

    }
}
