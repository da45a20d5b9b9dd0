/*
 * Shared singleton File request option function that leaves the GlideRequest unchanged.
 */
package com.tornebex.common.ext

import com.tiamosu.fly.imageloader.glide.GlideRequest
import java.io.File

internal object NoOpFileRequestOptions : (GlideRequest<File>) -> Unit {
    override fun invoke(request: GlideRequest<File>) {

    }
}
