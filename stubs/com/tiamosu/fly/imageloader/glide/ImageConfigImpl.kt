// Stand-in for com.tiamosu.fly (not served by any registry here): the options of one Glide image request
// (model, target ImageView, listeners, circle crop, cross-fade, size, cache clearing), built with
// ImageConfigImpl.load(model)...build() and run by GlideImageLoaderStrategy.
package com.tiamosu.fly.imageloader.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import com.tiamosu.fly.http.imageloader.ImageConfig

class ImageConfigImpl private constructor(builder: Builder) : ImageConfig() {

    internal val model = builder.model
    internal val imageView = builder.imageView
    internal val listeners = builder.listeners.toList()
    internal val isCircleCrop = builder.isCircleCrop
    internal val isCrossFade = builder.isCrossFade
    internal val overrideWidth = builder.overrideWidth
    internal val overrideHeight = builder.overrideHeight
    internal val isClearMemory = builder.isClearMemory
    internal val isClearDiskCache = builder.isClearDiskCache

    class Builder internal constructor(internal val model: Any?) {
        internal var imageView: ImageView? = null
        internal val listeners = mutableListOf<RequestListener<Drawable>>()
        internal var isCircleCrop = false
        internal var isCrossFade = false
        internal var overrideWidth = 0
        internal var overrideHeight = 0
        internal var isClearMemory = false
        internal var isClearDiskCache = false

        fun addListener(listener: RequestListener<Drawable>): Builder = apply { listeners.add(listener) }

        fun into(imageView: ImageView): Builder = apply { this.imageView = imageView }

        fun isCircle(isCircle: Boolean): Builder = apply { isCircleCrop = isCircle }

        fun circleCrop(): Builder = apply { isCircleCrop = true }

        fun crossFade(): Builder = apply { isCrossFade = true }

        fun override(width: Int, height: Int): Builder = apply {
            overrideWidth = width
            overrideHeight = height
        }

        fun clearMemory(): Builder = apply { isClearMemory = true }

        fun clearDiskCache(): Builder = apply { isClearDiskCache = true }

        fun build() = ImageConfigImpl(this)
    }

    companion object {
        fun load(model: Any?) = Builder(model)
    }
}
