// Stand-in for com.tiamosu.fly (not served by any registry here): installs the RxJava error handler for
// errors no subscriber receives. The handler returns true when it dealt with the error; when it returns
// false the error is logged and dropped (the app does not crash).
package com.tiamosu.fly.utils

import android.util.Log
import io.reactivex.rxjava3.plugins.RxJavaPlugins

object RxJavaHelper {

    fun setRxJavaErrorHandler(handler: (Throwable) -> Boolean) {
        RxJavaPlugins.setErrorHandler { throwable ->
            if (!handler(throwable)) Log.w("RxJavaHelper", "Undeliverable RxJava error", throwable)
        }
    }
}
