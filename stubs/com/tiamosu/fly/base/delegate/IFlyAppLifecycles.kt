// Stand-in for com.tiamosu.fly (not served by any registry here): the application callbacks that
// BaseFlyApplication forwards to what the ConfigModules inject.
package com.tiamosu.fly.base.delegate

import android.app.Application
import android.content.Context
import android.content.res.Configuration

interface IFlyAppLifecycles {

    fun attachBaseContext(context: Context)

    fun onCreate(application: Application)

    fun onTerminate(application: Application)

    fun onConfigurationChanged(configuration: Configuration)

    fun onLowMemory()

    fun onTrimMemory(level: Int)
}
