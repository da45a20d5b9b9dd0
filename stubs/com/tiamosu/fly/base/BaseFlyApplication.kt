// Stand-in for com.tiamosu.fly (not served by any registry here): the Application base class. It finds
// the ConfigModules the manifest registers (<meta-data android:name="<class>" android:value="ConfigModule"/>),
// applies their options to a GlobalConfigModule.Builder, keeps the result in FlyUtils.appComponent and
// forwards the application callbacks to the IFlyAppLifecycles they inject.
package com.tiamosu.fly.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.tiamosu.fly.base.delegate.IFlyAppLifecycles
import com.tiamosu.fly.di.module.GlobalConfigModule
import com.tiamosu.fly.integration.ConfigModule
import com.tiamosu.fly.utils.FlyUtils

open class BaseFlyApplication : Application() {

    private val appLifecycles = mutableListOf<IFlyAppLifecycles>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        val builder = GlobalConfigModule.Builder()
        for (module in parseConfigModules(base)) {
            module.applyOptions(base, builder)
            module.injectAppLifecycle(base, appLifecycles)
        }
        FlyUtils.setup(this, builder.build())
        appLifecycles.forEach { it.attachBaseContext(base) }
    }

    override fun onCreate() {
        super.onCreate()
        appLifecycles.forEach { it.onCreate(this) }
    }

    override fun onTerminate() {
        appLifecycles.forEach { it.onTerminate(this) }
        super.onTerminate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        appLifecycles.forEach { it.onConfigurationChanged(newConfig) }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        appLifecycles.forEach { it.onLowMemory() }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        appLifecycles.forEach { it.onTrimMemory(level) }
    }

    private fun parseConfigModules(base: Context): List<ConfigModule> {
        val info = base.packageManager.getApplicationInfo(base.packageName, PackageManager.GET_META_DATA)
        val metaData = info.metaData ?: return emptyList()
        return metaData.keySet()
            .filter { metaData.getString(it) == CONFIG_MODULE }
            .sorted()
            .map { Class.forName(it).getDeclaredConstructor().newInstance() as ConfigModule }
    }

    private companion object {
        const val CONFIG_MODULE = "ConfigModule"
    }
}
