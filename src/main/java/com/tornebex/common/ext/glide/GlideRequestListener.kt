package com.tornebex.common.ext.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Passes Glide's ready and failed events on to [callback]. Both return false, so Glide still
 * delivers the result (or the error drawable) to the target.
 */
class GlideRequestListener<T>(
    private val callback: GlideCallback<T>
) : RequestListener<T> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean {
        // Glide may pass a null exception; it is passed on unchanged.
        callback.onFailed?.invoke(e)
        return false
    }

    override fun onResourceReady(
        resource: T & Any,
        model: Any,
        target: Target<T>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Runs before Glide hands the resource to the target, because returning false lets Glide
        // go on with its normal delivery.
        callback.onSuccess?.invoke(resource)
        return false
    }
}
