// Stand-in for com.tiamosu.fly (not served by any registry here): the Glide image loader strategy.
// loadImage runs Glide.with(..).load(model) with the ImageConfigImpl options into its ImageView; clear
// cancels the ImageView's request and clears Glide's memory cache (main thread) and disk cache
// (background thread) when asked.
package com.tiamosu.fly.imageloader.glide

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tiamosu.fly.http.imageloader.BaseImageLoaderStrategy
import com.tiamosu.fly.http.imageloader.ImageConfig
import com.tiamosu.fly.http.imageloader.ImageContextWrap
import io.reactivex.rxjava3.schedulers.Schedulers

class GlideImageLoaderStrategy : BaseImageLoaderStrategy {

    override fun loadImage(ctxWrap: ImageContextWrap, config: ImageConfig) {
        if (config !is ImageConfigImpl) return
        val imageView = config.imageView ?: return
        var request = ctxWrap.getGlideRequests?.load(config.model) ?: return
        config.listeners.forEach { request = request.addListener(it) }
        if (config.isCircleCrop) request = request.circleCrop()
        if (config.isCrossFade) request = request.transition(DrawableTransitionOptions.withCrossFade())
        if (config.overrideWidth > 0 && config.overrideHeight > 0) {
            request = request.override(config.overrideWidth, config.overrideHeight)
        }
        request.into(imageView)
    }

    override fun clear(ctxWrap: ImageContextWrap, config: ImageConfig) {
        if (config !is ImageConfigImpl) return
        config.imageView?.let { ctxWrap.getGlideRequests?.clear(it) }
        val glide = Glide.get(ctxWrap.context.applicationContext)
        if (config.isClearMemory) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                glide.clearMemory()
            } else {
                Handler(Looper.getMainLooper()).post { glide.clearMemory() }
            }
        }
        if (config.isClearDiskCache) {
            Schedulers.io().scheduleDirect { glide.clearDiskCache() }
        }
    }
}
