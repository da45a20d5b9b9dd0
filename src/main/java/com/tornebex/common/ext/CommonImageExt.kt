/*
 * Extension functions that load, fetch, cache and save images through Glide and the fly image
 * loader. ImageView loaders configure a GlideCallback, wrap it in a GlideRequestListener and pass
 * an ImageConfigImpl to ImageLoader. The Any.get* family builds a typed GlideRequest on an IO
 * launch and reports results only through that listener. Nine-patch drawables are loaded on a
 * background task and kept in a static memory cache keyed by resource id. The remaining helpers
 * clear Glide caches when the version name changes, render a View into a Bitmap and write a Bitmap
 * to disk as JPEG.
 */
package com.tornebex.common.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.tornebex.common.app.CommonConfig
import com.tornebex.common.ext.glide.GlideCallback
import com.tornebex.common.ext.glide.GlideRequestListener
import com.tornebex.common.utils.CommonCacheUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.CloseUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ThreadUtils.SimpleTask
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.Target
import com.tiamosu.fly.http.imageloader.ImageContextWrap
import com.tiamosu.fly.http.imageloader.ImageLoader
import com.tiamosu.fly.http.imageloader.getImgCtxWrap
import com.tiamosu.fly.imageloader.glide.GlideRequest
import com.tiamosu.fly.imageloader.glide.ImageConfigImpl
import com.tiamosu.fly.imageloader.glide.getGlideRequests
import com.tiamosu.fly.utils.FileUtils
import com.tiamosu.fly.utils.Platform
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * 加载普通图片
 *
 * @receiver ImageView
 * @param any Any?
 * @param imgCtxWrap ImageContextWrap
 * @param glideCallback GlideCallback<Drawable>.() -> Unit
 */
fun ImageView.loadImage(
    any: Any?,
    imgCtxWrap: ImageContextWrap = getImgCtxWrap(this),
    glideCallback: GlideCallback<Drawable>.() -> Unit = {}
) {
    // The caller's block runs before the builder is made, so callback.options is already set when
    // it is applied below, and the same callback object backs the listener.
    val callback = GlideCallback<Drawable>()
    callback.glideCallback()
    val imgService = ImageConfigImpl
        .load(any)
        .apply { callback.options?.invoke(this) }
        .addListener(GlideRequestListener(callback))
        .into(this)
        .build()
    ImageLoader.loadImage(imgCtxWrap, imgService)
}

/**
 * 加载圆形图片
 *
 * @receiver ImageView
 * @param any Any?
 * @param callback GlideCallback<Drawable>.() -> Unit
 */
fun ImageView.loadCircleImage(
    any: Any?,
    callback: GlideCallback<Drawable>.() -> Unit = {}
) {
    loadImage(any) {
        // The caller's block runs here and again inside options, so it should only configure the
        // callback and have no other effects.
        callback()
        options {
            // 保留调用方设置的配置，再追加圆形处理
            GlideCallback<Drawable>().apply(callback).options?.invoke(this)
            // isCircle(true) is applied after the caller's recovered options, so it is the last
            // setting placed on the builder.
            isCircle(true)
        }
    }
}

/**
 * 加载.9图片
 *
 * @receiver ImageView
 * @param resId Int
 */
fun ImageView.loadNinePatchImage(@DrawableRes resId: Int) {
    // isSave is true only for a drawable that was just loaded from resources, so a cache hit is
    // not written back.
    data class ImageBean(val drawable: Drawable?, val isSave: Boolean = false)

    class LoadTask(
        private val resId: Int,
        private val ivRef: WeakReference<ImageView>
    ) : SimpleTask<ImageBean>() {
        /**
         * This runs on the IO pool; resource id 42 is looked up under the key "42".
         */
        override fun doInBackground(): ImageBean {
            val memoryDrawable =
                CacheMemoryStaticUtils.get<Drawable>(resId.toString())

            if (memoryDrawable != null) {
                return ImageBean(memoryDrawable)
            } else {
                val drawable: Drawable? =
                    ContextCompat.getDrawable(Utils.getApp(), resId)
                // getDrawable can return null, and then onSuccess sets nothing and caches nothing.
                return ImageBean(drawable, true)
            }
        }

        /**
         * ThreadUtils delivers this on the main thread, so the view can be touched here.
         */
        override fun onSuccess(result: ImageBean) {
            result.drawable?.let {
                // If the ImageView has been collected, the image is not set, but a fresh drawable
                // is still cached.
                ivRef.get()?.setImageDrawable(it)

                if (result.isSave) {
                    CacheMemoryStaticUtils.put(resId.toString(), it)
                }
            }
        }
    }

    // The weak reference keeps a queued task from holding the view alive.
    ThreadUtils.executeByIo(LoadTask(resId, WeakReference(this)))
}

/**
 * 获取Bitmap
 *
 * @receiver Any
 * @param imgCtxWrap ImageContextWrap 图片请求上下文封装类
 * @param width Int 宽度
 * @param height Int 高度
 * @param block GlideRequest<Bitmap>.() -> Unit Glide扩展体
 * @param glideCallback GlideCallback<Bitmap>.() -> Unit 请求回调监听
 */
fun Any.getBitmap(
    imgCtxWrap: ImageContextWrap,
    width: Int = Target.SIZE_ORIGINAL,
    height: Int = Target.SIZE_ORIGINAL,
    block: GlideRequest<Bitmap>.() -> Unit = {},
    glideCallback: GlideCallback<Bitmap>.() -> Unit = {}
) {
    // Without GlideRequests the function returns at once and no callback handler is ever called.
    val requests = imgCtxWrap.getGlideRequests ?: return
    val callback = GlideCallback<Bitmap>().apply(glideCallback)
    Platform.launchIO {
        // submit starts the load and its future is discarded, so the outcome arrives only through
        // the listener. A zero width or height skips submit, and nothing loads. The default
        // Target.SIZE_ORIGINAL is non-zero and passes the check.
        requests.asBitmap()
            .apply(block)
            .load(this@getBitmap)
            .listener(GlideRequestListener(callback))
            .apply { if (width != 0 && height != 0) submit(width, height) }
    }
}

/**
 * 获取Drawable
 *
 * @receiver Any
 * @param imgCtxWrap ImageContextWrap 图片请求上下文封装类
 * @param width Int 宽度
 * @param height Int 高度
 * @param block GlideRequest<Drawable>.() -> Unit Glide扩展体
 * @param glideCallback GlideCallback<Drawable>.() -> Unit 请求回调监听
 */
fun Any.getDrawable(
    imgCtxWrap: ImageContextWrap,
    width: Int = Target.SIZE_ORIGINAL,
    height: Int = Target.SIZE_ORIGINAL,
    block: GlideRequest<Drawable>.() -> Unit = {},
    glideCallback: GlideCallback<Drawable>.() -> Unit = {}
) {
    // Same flow as getBitmap, but the request decodes to a Drawable.
    val requests = imgCtxWrap.getGlideRequests ?: return
    val callback = GlideCallback<Drawable>().apply(glideCallback)
    Platform.launchIO {
        requests.asDrawable()
            .apply(block)
            .load(this@getDrawable)
            .listener(GlideRequestListener(callback))
            .apply { if (width != 0 && height != 0) submit(width, height) }
    }
}

/**
 * 获取Gif
 *
 * @receiver Any
 * @param imgCtxWrap ImageContextWrap 图片请求上下文封装类
 * @param width Int 宽度
 * @param height Int 高度
 * @param block GlideRequest<GifDrawable>.() -> Unit Glide扩展体
 * @param glideCallback GlideCallback<GifDrawable>.() -> Unit 请求回调监听
 */
fun Any.getGif(
    imgCtxWrap: ImageContextWrap,
    width: Int = Target.SIZE_ORIGINAL,
    height: Int = Target.SIZE_ORIGINAL,
    block: GlideRequest<GifDrawable>.() -> Unit = {},
    glideCallback: GlideCallback<GifDrawable>.() -> Unit = {}
) {
    // Same flow as getBitmap, but the request decodes to a GifDrawable.
    val requests = imgCtxWrap.getGlideRequests ?: return
    val callback = GlideCallback<GifDrawable>().apply(glideCallback)
    Platform.launchIO {
        requests.asGif()
            .apply(block)
            .load(this@getGif)
            .listener(GlideRequestListener(callback))
            .apply { if (width != 0 && height != 0) submit(width, height) }
    }
}

/**
 * 获取File
 *
 * @receiver Any
 * @param imgCtxWrap ImageContextWrap 图片请求上下文封装类
 * @param width Int 宽度
 * @param height Int 高度
 * @param block GlideRequest<File>.() -> Unit Glide扩展体
 * @param glideCallback GlideCallback<File>.() -> Unit 请求回调监听
 */
fun Any.getFile(
    imgCtxWrap: ImageContextWrap,
    width: Int = Target.SIZE_ORIGINAL,
    height: Int = Target.SIZE_ORIGINAL,
    block: GlideRequest<File>.() -> Unit = {},
    glideCallback: GlideCallback<File>.() -> Unit = {}
) {
    // Same flow as getBitmap, but the request yields a File.
    val requests = imgCtxWrap.getGlideRequests ?: return
    val callback = GlideCallback<File>().apply(glideCallback)
    Platform.launchIO {
        requests.asFile()
            .apply(block)
            .load(this@getFile)
            .listener(GlideRequestListener(callback))
            .apply { if (width != 0 && height != 0) submit(width, height) }
    }
}

/**
 * A config with a null model that only requests memory and disk clearing; by default it is run
 * against the application context.
 */
fun clearGlideCache(imgCtxWrap: ImageContextWrap = getImgCtxWrap(Utils.getApp())) {
    val imgService = ImageConfigImpl
        .load(null)
        .clearMemory()
        .clearDiskCache()
        .build()
    ImageLoader.clear(imgCtxWrap, imgService)
}

fun clearCache(block: () -> Unit = {}) {
    // Clearing happens only when the stored version name differs, for example stored "1.0" and
    // current "1.1". The new name is stored before clearing, so a throw from clearGlideCache or
    // block does not cause the clear to repeat on the next call.
    if (CommonConfig.versionName != CommonCacheUtils.lastVersionName) {
        CommonCacheUtils.lastVersionName = CommonConfig.versionName
        clearGlideCache()
        block()
    }
}

/**
 * View 转 Bitmap
 *
 * @param isExactly 是否精确测量View宽高（如果需要生成长图，请设置为false）
 */
fun View.view2Bitmap(isExactly: Boolean = true): Bitmap? {
    // The width is always forced to the screen width.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(
        appScreenWidth,
        View.MeasureSpec.EXACTLY
    )
    val heightSize = if (isExactly) {
        appScreenHeight
    } else {
        // For long images the height is bounded by AT_MOST at no less than 10000 px, so a 2340 px
        // screen gives a 10000 px limit.
        max(10000, appScreenHeight)
    }
    val heightMode = if (isExactly) {
        View.MeasureSpec.EXACTLY
    } else {
        View.MeasureSpec.AT_MOST
    }
    val heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode)
    //计算视图的规格
    measure(widthSpec, heightSpec)
    //布局视图
    layout(0, 0, measuredWidth, measuredHeight)
    // The measured width and height must be positive, or createBitmap throws. RGB_565 has no alpha
    // channel, so the canvas is filled white first and transparent areas come out white.
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.RGB_565)
    if (bitmap != null) {
        val canvas = Canvas(bitmap) //装载画布中
        canvas.drawColor(Color.WHITE)
        draw(canvas)
    }
    return bitmap
}

/**
 * 保存图片到本地
 *
 * @param fileDirName 文件夹名称
 * @param fileName 文件名称
 * @param quality 压缩质量
 */
fun Bitmap.toSaveImage(
    fileDirName: String = "SaveImg",
    fileName: String = "img.jpg",
    quality: Int = 80
): String? {
    // Both streams are declared outside the try so that finally can close them.
    var fos: FileOutputStream? = null
    var bos: BufferedOutputStream? = null
    try {
        val file: File = FileUtils.createFile(fileDirName, fileName)
        // This is true if the file already exists or was just created. FileOutputStream then
        // truncates any existing content, and a false result returns null.
        return if (com.blankj.utilcode.util.FileUtils.createOrExistsFile(file)) {
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            // quality runs from 0 to 100 and is 80 by default. The buffered stream writes through
            // to fos.
            compress(Bitmap.CompressFormat.JPEG, quality, bos)
            fos.flush()
            bos.flush()
            file.path
        } else null
    } catch (throwable: Throwable) {
        // Any throwable, errors included, gives null, so the caller cannot tell a failed create
        // from a failed write.
        return null
    } finally {
        // Closed on success and when a throwable returns null alike.
        CloseUtils.closeIO(bos, fos)
    }
}
