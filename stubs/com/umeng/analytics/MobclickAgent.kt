// Stand-in for Umeng's MobclickAgent, which no registry here serves (an analytics service). It
// records nothing: page events only go to logcat when UMConfigure's log is enabled.
package com.umeng.analytics

import com.umeng.commonsdk.UMConfigure

object MobclickAgent {

    @Volatile
    private var pageMode: PageMode? = null

    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
        UMConfigure.log("page collection mode $mode")
    }

    fun onPageStart(viewName: String) {
        UMConfigure.log("page start $viewName ($pageMode)")
    }

    fun onPageEnd(viewName: String) {
        UMConfigure.log("page end $viewName ($pageMode)")
    }

    enum class PageMode {
        AUTO
    }
}
