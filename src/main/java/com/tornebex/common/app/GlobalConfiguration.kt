/*
 * Hooks into the framework's setup step: it adds an app lifecycle handler, then sets the RxJava
 * error handler, the image loader and the Gson setup on the shared builder.
 */
package com.tornebex.common.app

import android.content.Context
import com.tiamosu.fly.base.delegate.IFlyAppLifecycles
import com.tiamosu.fly.di.module.GlobalConfigModule
import com.tiamosu.fly.imageloader.glide.GlideImageLoaderStrategy
import com.tiamosu.fly.integration.ConfigModule
import com.tiamosu.fly.integration.gson.GsonFactory
import com.tiamosu.fly.utils.RxJavaHelper

class GlobalConfiguration : ConfigModule {

    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<IFlyAppLifecycles>) {
        // A new instance is added on each call, so calling this twice registers the handler twice.
        lifecycles.add(AppLifecyclesImpl())
    }

    override fun applyOptions(context: Context, builder: GlobalConfigModule.Builder) {
        // The handler returns false for every error it gets; what false means is decided inside
        // RxJavaHelper.
        RxJavaHelper.setRxJavaErrorHandler {
            //未被捕获的异常一律返回 false
            return@setRxJavaErrorHandler false
        }

        //配置图片加载框架
        builder.imageLoaderStrategy(GlideImageLoaderStrategy())
            //使用自定义OKHttp配置
            .okhttpConfiguration { _, _ -> }
            //使用自定义Retrofit配置
            .retrofitConfiguration { _, _ -> }
            //使用自定义Gson配置
            .gsonConfiguration { _, gsonBuilder -> GsonFactory.setGsonFactory(gsonBuilder) }
    }
}
