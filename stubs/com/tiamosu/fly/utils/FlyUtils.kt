// Stand-in for com.tiamosu.fly (not served by any registry here): holds the app-wide component that
// BaseFlyApplication sets up from the ConfigModules' GlobalConfigModule (defaults when there is none):
// the cache directory, the Gson and OkHttpClient built through its configurations, and the image
// loader strategy.
package com.tiamosu.fly.utils

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tiamosu.fly.di.module.GlobalConfigModule
import com.tiamosu.fly.http.imageloader.BaseImageLoaderStrategy
import com.tiamosu.fly.imageloader.glide.GlideImageLoaderStrategy
import okhttp3.OkHttpClient
import java.io.File

object FlyUtils {

    @Volatile
    private var component: AppComponent? = null

    val appComponent: AppComponent
        get() = component ?: synchronized(this) {
            component ?: AppComponent(null, GlobalConfigModule.Builder().build()).also { component = it }
        }

    internal fun setup(application: Application, module: GlobalConfigModule) {
        component = AppComponent(application, module)
    }
}

class AppComponent internal constructor(
    private val application: Application?,
    private val module: GlobalConfigModule
) {
    private val context: Context
        get() = application ?: Utils.getApp()

    fun cacheFile(): File = context.cacheDir

    internal val gson: Gson by lazy {
        val builder = GsonBuilder()
        module.gsonConfiguration?.invoke(context, builder)
        builder.create()
    }

    internal val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        module.okhttpConfiguration?.invoke(context, builder)
        builder.build()
    }

    internal val imageLoaderStrategy: BaseImageLoaderStrategy by lazy {
        module.imageLoaderStrategy ?: GlideImageLoaderStrategy()
    }
}
