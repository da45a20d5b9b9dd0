package com.tornebex.common.ext.glide

import com.bumptech.glide.load.engine.GlideException
import com.tiamosu.fly.imageloader.glide.ImageConfigImpl

/**
 * Holds the image options and result handlers set by name; any left unset stays null.
 */
class GlideCallback<T> {

    /**
     * Public to read but set only through options(), which replaces it.
     */
    var options: (ImageConfigImpl.Builder.() -> Unit)? = null
        private set

    /**
     * Read by GlideRequestListener; while null, that event is ignored.
     */
    internal var onSuccess: ((T) -> Unit)? = null
    internal var onFailed: ((GlideException?) -> Unit)? = null

    /**
     * Calling again replaces the earlier options rather than adding to them.
     */
    fun options(options: ImageConfigImpl.Builder.() -> Unit) {
        this.options = options
    }

    /**
     * 加载成功，回调加载到的资源
     */
    fun onSuccess(onSuccess: (result: T) -> Unit) {
        // Calling again replaces the earlier handler; only the last one runs.
        this.onSuccess = onSuccess
    }

    /**
     * 加载失败，回调 Glide 给出的异常（可能为 null）
     */
    fun onFailed(onFailed: (e: GlideException?) -> Unit) {
        // Calling again replaces the earlier handler; only the last one runs.
        this.onFailed = onFailed
    }
}
