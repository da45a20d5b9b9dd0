// Stand-in for com.tiamosu.fly (not served by any registry here): the global options a ConfigModule
// sets (image loader strategy, OkHttp and Gson configuration). FlyUtils.appComponent builds the Gson
// and OkHttpClient from them. There is no Retrofit here: retrofitConfiguration is accepted and unused.
package com.tiamosu.fly.di.module

import android.content.Context
import com.google.gson.GsonBuilder
import com.tiamosu.fly.http.imageloader.BaseImageLoaderStrategy
import okhttp3.OkHttpClient

class GlobalConfigModule private constructor(builder: Builder) {

    internal val imageLoaderStrategy = builder.imageLoaderStrategy
    internal val okhttpConfiguration = builder.okhttpConfiguration
    internal val gsonConfiguration = builder.gsonConfiguration

    class Builder {
        internal var imageLoaderStrategy: BaseImageLoaderStrategy? = null
        internal var okhttpConfiguration: ((Context, OkHttpClient.Builder) -> Unit)? = null
        internal var gsonConfiguration: ((Context, GsonBuilder) -> Unit)? = null

        fun imageLoaderStrategy(strategy: BaseImageLoaderStrategy): Builder = apply {
            imageLoaderStrategy = strategy
        }

        fun okhttpConfiguration(configuration: (context: Context, builder: OkHttpClient.Builder) -> Unit): Builder =
            apply { okhttpConfiguration = configuration }

        fun retrofitConfiguration(configuration: (context: Context, builder: Any) -> Unit): Builder = this

        fun gsonConfiguration(configuration: (context: Context, builder: GsonBuilder) -> Unit): Builder =
            apply { gsonConfiguration = configuration }

        internal fun build() = GlobalConfigModule(this)
    }
}
