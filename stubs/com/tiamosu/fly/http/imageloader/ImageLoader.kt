// Stand-in for com.tiamosu.fly (not served by any registry here): the image loading front. ImageLoader
// hands each request to the strategy set in GlobalConfigModule (GlideImageLoaderStrategy by default);
// ImageContextWrap holds the ImageView or Context a request is made for.
package com.tiamosu.fly.http.imageloader

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.tiamosu.fly.utils.FlyUtils

class ImageContextWrap internal constructor(internal val source: Any) {

    internal val context: Context
        get() = when (source) {
            is View -> source.context
            else -> source as Context
        }
}

fun getImgCtxWrap(imageView: ImageView) = ImageContextWrap(imageView)

fun getImgCtxWrap(context: Context) = ImageContextWrap(context)

/**
 * What an image request carries; each strategy reads its own subclass.
 */
abstract class ImageConfig

interface BaseImageLoaderStrategy {

    fun loadImage(ctxWrap: ImageContextWrap, config: ImageConfig)

    fun clear(ctxWrap: ImageContextWrap, config: ImageConfig)
}

object ImageLoader {

    fun loadImage(ctxWrap: ImageContextWrap, config: ImageConfig) {
        FlyUtils.appComponent.imageLoaderStrategy.loadImage(ctxWrap, config)
    }

    fun clear(ctxWrap: ImageContextWrap, config: ImageConfig) {
        FlyUtils.appComponent.imageLoaderStrategy.clear(ctxWrap, config)
    }
}
