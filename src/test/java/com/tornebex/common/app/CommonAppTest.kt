/*
 * Robolectric tests of the application Robolectric creates, which is asserted to be a CommonApp.
 * They cover module setup on start, Glide memory cache clearing on low and trimmed memory, and the
 * crash handler. appGlideLog installs a Glide whose cache records calls. tearDown resets Glide
 * after each test so the next test builds its own.
 */
package com.tornebex.common.app

import android.app.Application
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.tiamosu.fly.integration.gson.GsonFactory
import com.tornebex.common.utils.CommonCacheUtils
import com.tornebex.common.utils.CrashHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeoutException

/** Puts a Glide whose memory cache logs "clear" and "trim<level>", off the app's own callbacks. */
internal fun appGlideLog(app: Application): MutableList<String> {
    val log = mutableListOf<String>()
    // A 1024-byte cache whose overrides delegate first, then append to the log, so real clearing
    // still happens.
    Glide.init(app, GlideBuilder().setMemoryCache(object : LruResourceCache(1024) {
        override fun clearMemory() = super.clearMemory().also { log += "clear" }
        override fun trimMemory(level: Int) = super.trimMemory(level).also { log += "trim$level" }
    }))
    // Glide registers itself for component callbacks when built. Removing it means only the app's
    // own onLowMemory and onTrimMemory reach the cache, so the log shows exactly what the app
    // forwards.
    app.unregisterComponentCallbacks(Glide.get(app))
    return log
}

@RunWith(RobolectricTestRunner::class)
class CommonAppTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun appStartConfiguresTheModule() {
        assertTrue(app is CommonApp)
        // GlobalConfiguration found through the manifest: its Gson option (no HTML escaping) applied
        assertEquals("\"<b>\"", GsonFactory.gson.toJson("<b>"))
        // The default handler's class name must start with CrashHandler's name, which also admits
        // nested or lambda classes of it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith(CrashHandler::class.java.name))
        CommonCacheUtils.umOaid = "oaid"
        // The default MMKV store file is expected under the cache directory's mmkv folder, after a
        // value was stored through CommonCacheUtils.
        assertTrue(File(app.cacheDir, "mmkv/mmkv.default").isFile)
        // Logging is switched off first, so the assertion after onAppCreate shows that onAppCreate
        // itself turns log and console output on.
        LogUtils.getConfig().setLogSwitch(false).setConsoleSwitch(false)
        (app as CommonApp).onAppCreate()
        assertTrue(LogUtils.getConfig().isLogSwitch && LogUtils.getConfig().isLog2ConsoleSwitch)
    }

    @Test
    fun lowAndTrimMemoryClearGlidesMemoryCache() {
        val log = appGlideLog(app)
        app.onLowMemory()
        // One low-memory call gives exactly one clear.
        assertEquals(listOf("clear"), log)
        log.clear()
        app.onTrimMemory(TRIM_MEMORY_UI_HIDDEN)
        app.onTrimMemory(TRIM_MEMORY_RUNNING_LOW)
        // Two trim calls give a single clear followed by one trim per level passed, in call order.
        assertEquals(listOf("clear", "trim$TRIM_MEMORY_UI_HIDDEN", "trim$TRIM_MEMORY_RUNNING_LOW"), log)
    }

    @Test
    fun crashHandlerSwallowsOnlyTheWatchdogTimeout() {
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        // A recording handler is installed before CrashHandler.init, so whatever the installed
        // handler passes on lands in seen. The old handler is restored in finally even if an
        // assertion fails.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            CrashHandler.init()
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            val watchdog = Thread("FinalizerWatchdogDaemon")
            val failures = listOf(IllegalStateException(), TimeoutException())
            // Only a TimeoutException on a thread named FinalizerWatchdogDaemon is swallowed.
            // Another exception on that thread, and a TimeoutException on another thread, both
            // reach the recorder, in order.
            handler.uncaughtException(watchdog, TimeoutException())
            handler.uncaughtException(watchdog, failures[0])
            handler.uncaughtException(Thread("worker"), failures[1])
            assertEquals(failures, seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved)
        }
    }
}
