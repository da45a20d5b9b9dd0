// Stand-in for com.tiamosu.fly (not served by any registry here): a module registered in the manifest
// that BaseFlyApplication instantiates to set global options and add application lifecycles.
package com.tiamosu.fly.integration

import android.content.Context
import com.tiamosu.fly.base.delegate.IFlyAppLifecycles
import com.tiamosu.fly.di.module.GlobalConfigModule

interface ConfigModule {

    fun injectAppLifecycle(context: Context, lifecycles: MutableList<IFlyAppLifecycles>)

    fun applyOptions(context: Context, builder: GlobalConfigModule.Builder)
}
