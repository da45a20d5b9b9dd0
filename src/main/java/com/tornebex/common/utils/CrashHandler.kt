/*
 * Puts a filtering lambda in front of whatever default handler existed when init ran.
 */
package com.tornebex.common.utils

import java.util.concurrent.TimeoutException

/**
 *Crash错误捕获器，在Application的onCreate()中初始化，
 *忽略FinalizerWatchdogDaemon线程的TimeoutException，其余错误交给原有的处理器。
 */
object CrashHandler {
    fun init() {
        // If no default handler was set this is null, and exceptions passed through are not
        // reported here.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            if (!("FinalizerWatchdogDaemon" == t.name && e is TimeoutException)) {
                defaultHandler?.uncaughtException(t, e)
            }
        }
    }

}
