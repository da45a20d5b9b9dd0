/*
 * Shared singleton File GlideCallback setup function that leaves the callback untouched.
 */
package com.tornebex.common.ext

import com.tornebex.common.ext.glide.GlideCallback
import java.io.File

internal object NoOpFileCallbackSetup : (GlideCallback<File>) -> Unit {
    override fun invoke(callback: GlideCallback<File>) {

    }
}
