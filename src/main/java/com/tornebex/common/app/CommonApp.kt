/*
 * Base Application: initConfigurator runs in attachBaseContext after super, then onCreate calls
 * onAppCreate.
 */
package com.tornebex.common.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tornebex.common.ICommonApp
import com.tiamosu.fly.base.BaseFlyApplication

abstract class CommonApp : BaseFlyApplication(), ICommonApp {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initConfigurator()
    }

    override fun onCreate() {
        super.onCreate()
        onAppCreate()
    }

    companion object {
        /**
         * Created on first use and bound to the main looper, so posted work runs on the UI thread.
         */
        val globalHandler: Handler by lazy {
            Handler(Looper.getMainLooper())
        }
    }
}
