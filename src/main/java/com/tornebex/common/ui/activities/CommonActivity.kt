package com.tornebex.common.ui.activities

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.tornebex.common.R
import com.tornebex.common.base.ICommonUIAction
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.ext.clearCache
import com.tornebex.common.ext.showCallback
import com.tornebex.common.ui.loadsir.EmptyCallback
import com.tornebex.common.ui.loadsir.ErrorCallback
import com.tornebex.common.ui.loadsir.LoadingCallback
import com.tornebex.common.utils.AutoSize
import com.tornebex.common.utils.ToastUtils
import com.blankj.utilcode.util.AppUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.hasNavigationBar
import com.kingja.loadsir.core.LoadService
import com.tiamosu.fly.base.BaseFlyActivity

/**
 *<pre>
 *     describe: Activity 基类
 *</pre>
 *<p>
 */
abstract class CommonActivity : BaseFlyActivity(), ICommonUIAction {

    /**
     * load service
     */
    internal var loadService: LoadService<Any>? = null

    /**
     * Activity 初始化参数
     *
     * @param savedInstanceState Bundle
     */
    open fun onCreateInit(savedInstanceState: Bundle?): Boolean {
        when {
            // Saved state without a retained instance means the system is restoring a killed
            // process, so the whole app is relaunched rather than rebuilding this screen; a
            // configuration change such as rotation keeps its retained instance and is rebuilt.
            // Returning false tells the caller to skip the rest of its setup.
            savedInstanceState != null && lastNonConfigurationInstance == null -> {
                relaunchApp()
                return false
            }//可以重启APP
            isLaunchPage() -> {//启动页APP
                // When the launcher starts the app while its task already exists, this activity is
                // not the task root. Finishing here brings the existing task forward instead of
                // stacking a second launch page on top.
                if (!isTaskRoot) {//进入的隐藏的activity,需要finish当前activity
                    val mainIntent = intent
                    if (mainIntent != null && mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN == mainIntent.action
                    ) {
                        finish()
                        return false
                    }
                }//需要显示该页面
                // This only runs for a launch page that is actually being shown, after the
                // duplicate-launch case above has returned.
                clearCache()
            }//设置启动页的APP,清除缓存
        }

        statusBarConfig()
        return true
    }

    /**
     * app重启，当 savedInstanceState 不为空时执行
     */
    open fun relaunchApp() {
        AppUtils.relaunchApp(true)
    }

    /**
     * 是否是启动页界面
     */
    open fun isLaunchPage(): Boolean {
        return false
    }

    /**
     * 动态修改状态栏
     */
    open fun statusBarConfig(block: (ImmersionBar) -> Unit = {}) {
        val immersionBar = ImmersionBar.with(this, false)
            .apply {
                statusBarColor(R.color.transparent)
                statusBarDarkFont(false)
                if (hasNavigationBar) {
                    navigationBarColor(R.color.white)
                    navigationBarDarkIcon(true)
                }
                // The caller's block runs last, so its settings override the defaults above.
                block.invoke(this)
            }
        // The params are stored before init(), so other code can read the bar settings this
        // activity applied.
        CommonStore.immersionBarParams = immersionBar.barParams
        immersionBar.init()
    }

    /**
     * 屏幕适配
     */
    override fun getResources(): Resources {
        // Every resource lookup passes through the screen adaptation, so dimensions follow
        // AutoSize's scaling rather than raw density.
        return AutoSize.adaptScreen(super.getResources())
    }

    /**
     * 初始化参数
     */
    open fun initParameters(bundle: Bundle?) {}

    /**
     * 初始化视图
     */
    open fun initView(rootView: View?) {}

    /**
     * 初始化事件
     */
    open fun initEvent() {}

    /**
     * 创建观察者
     */
    open fun createObserver() {}

    /**
     * toast 提示
     */
    override fun showToast(msg: String?) {
        ToastUtils.showLong(msg)
    }

    /**
     * 正在加载动画
     */
    override fun showViewLoading() {
        // These calls do nothing until loadService has been assigned.
        loadService?.showCallback<LoadingCallback>()
    }

    /**
     * 显示成功
     */
    override fun showViewSuccess() {
        loadService?.showSuccess()
    }

    /**
     * 显示为空
     */
    override fun showViewEmpty() {
        loadService?.showCallback<EmptyCallback>()
    }

    /**
     * 显示为错误
     */
    override fun showViewError() {
        loadService?.showCallback<ErrorCallback>()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        System.runFinalization()
    }
}
