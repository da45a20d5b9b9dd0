/*
 * Sets up an Android app at start-up: onAppCreate installs the global crash handler, gives WebView
 * a separate data directory in secondary processes, then runs initSDK. initSDK starts Patrons only
 * in the main process and sets up MMKV storage and logging in every process. The @CallSuper marks
 * ask overrides of onAppCreate and initSDK to call super so these shared steps still run.
 */
package com.tornebex.common

import android.app.Application
import android.os.Build
import android.webkit.WebView
import androidx.annotation.CallSuper
import com.alibaba.android.patronus.Patrons
import com.tornebex.common.utils.CrashHandler
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.Utils
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tiamosu.fly.utils.FlyUtils

interface ICommonApp {

    /**
     * 初始化 app 资源目录及工具类配置
     */
    fun initConfigurator()

    /**
     * 统一集合初始化方法
     */
    @CallSuper
    fun onAppCreate() {
        initCrash()
        initWebView()
        initSDK(ProcessUtils.isMainProcess())
    }

    /**
     * SDK 等必要的初始化
     */
    @CallSuper
    fun initSDK(isMainProcess: Boolean) {
        if (isMainProcess) {
            initPatrons()
        }
        initMmkv()
        initLog()
    }

    /**
     * 全局异常捕获
     */
    fun initCrash() {
        CrashHandler.init()
    }

    /**
     * Patrons 初始化
     */
    fun initPatrons() {
        Patrons.init(Utils.getApp(), null)
    }

    /**
     * MMKV 初始化
     */
    fun initMmkv() {
        // MMKV files go in an mmkv folder under the app component's cache directory, and the
        // lambda has ReLinker load MMKV's native library by name.
        val globalCachePath = FlyUtils.appComponent.cacheFile().absolutePath + "/mmkv"
        MMKV.initialize(Utils.getApp(), globalCachePath) { libName ->
            ReLinker.loadLibrary(Utils.getApp(), libName)
        }
    }


    /**
     * 日志开关
     */
    fun initLog(logEnable: Boolean = true) {
        // The default of true turns on both log output and console output; passing false silences
        // both.
        LogUtils.getConfig()
            .setLogSwitch(logEnable)
            .setConsoleSwitch(logEnable)
    }

    /**
     * WebView 多进程兼容性处理
     */
    fun initWebView() {
        // Application.getProcessName and setDataDirectorySuffix exist only from API 28 (P), so
        // older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // Android allows one WebView data directory per process, so any process whose name
            // differs from the package name gets its own suffix; runCatching swallows the
            // exception thrown if a WebView already exists in this process.
            if (Utils.getApp().packageName != processName) {
                //不等于主进程名称
                runCatching { WebView.setDataDirectorySuffix(processName) }
            }
        }
    }
}
