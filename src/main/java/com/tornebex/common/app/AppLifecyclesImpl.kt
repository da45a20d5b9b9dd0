/*
 * Frees Glide's in-memory image cache when the system reports memory pressure; the other lifecycle
 * callbacks do nothing.
 */
package com.tornebex.common.app

import android.app.Application
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Context
import android.content.res.Configuration
import com.blankj.utilcode.util.Utils
import com.tiamosu.fly.base.delegate.IFlyAppLifecycles
import com.tiamosu.fly.imageloader.glide.GlideFly

class AppLifecyclesImpl : IFlyAppLifecycles {
    override fun attachBaseContext(context: Context) {
    }

    override fun onCreate(application: Application) {
    }

    override fun onTerminate(application: Application) {
    }

    override fun onConfigurationChanged(configuration: Configuration) {
    }

    override fun onLowMemory() {
        // 内存不足，清理Glide图片缓存
        GlideFly.get(Utils.getApp()).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        // When the app's UI is hidden the whole memory cache is cleared, and trimMemory still runs
        // afterwards for every level, so this case goes through both calls.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 清理Glide图片缓存
            GlideFly.get(Utils.getApp()).clearMemory()
        }

        // 根据OnTrimMemory中的级别清理Glide图片缓存
        GlideFly.get(Utils.getApp()).trimMemory(level)
    }
}
