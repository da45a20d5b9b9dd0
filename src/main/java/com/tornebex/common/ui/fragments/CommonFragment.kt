/*
 * Base fragment that adds to a fly-framework fragment a default status bar setup, state-page
 * switching through an optional LoadService, and an optional reload when the network comes back. A
 * subclass that returns true from isCheckNetChanged gets a network listener for its whole
 * lifetime. A reconnect sets a pending flag: refreshNetRequest runs at once if the fragment is
 * visible, or else on its next onFlySupportVisible. refreshNetRequest then clears the flag.
 */
package com.tornebex.common.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.tornebex.common.R
import com.tornebex.common.base.ICommonUIAction
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.loadsir.EmptyCallback
import com.tornebex.common.ui.loadsir.ErrorCallback
import com.tornebex.common.ui.loadsir.LoadingCallback
import com.blankj.utilcode.util.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.hasNavigationBar
import com.kingja.loadsir.core.LoadService
import com.tiamosu.fly.base.BaseFlyFragment

abstract class CommonFragment : BaseFlyFragment(), ICommonUIAction {

    internal var loadService: LoadService<Any>? = null
    /**
     * Pending-refresh flag: set by onNetReConnect, cleared only by the base refreshNetRequest, so
     * overrides must call super or the refresh repeats on every visibility.
     */
    private var isNetRequestRefresh = false

    private val netStatusListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {}

        override fun onConnected(networkType: NetworkUtils.NetworkType?) = onNetReConnect()
    }

    //子类根据自身需求是否监听网络状态，进行监听控制
    open fun isCheckNetChanged() = false

    //刷新网络请求方法，同时处理下次网络恢复时是否要回调该方法
    @CallSuper
    open fun refreshNetRequest() {
        isNetRequestRefresh = false
    }

    //网络恢复回调
    @CallSuper
    open fun onNetReConnect() {
        isNetRequestRefresh = true
        // When hidden the flag stays true, so onFlySupportVisible performs the refresh once the
        // user returns.
        if (isFlySupportVisible) {
            refreshNetRequest()
        }
    }

    /**
     * Defaults are applied first and the caller's lambda runs after them, so it can override any
     * of them; the resulting params are saved to CommonStore before init applies them.
     */
    open fun statusBarConfig(statusBarAction: (ImmersionBar.() -> Unit) = {}) {
        ImmersionBar.with(this, false).apply {
            if (hasNavigationBar) {
                navigationBarColor(R.color.white)
                navigationBarDarkIcon(true)
            }

            statusBarColor(R.color.transparent)
            statusBarDarkFont(false)

            statusBarAction()

            CommonStore.immersionBarParams = barParams
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration depends on the subclass flag, but onDestroy unregisters unconditionally,
        // which covers both cases.
        if (isCheckNetChanged()) NetworkUtils.registerNetworkStatusChangedListener(netStatusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(netStatusListener)
    }

    override fun onFlySupportVisible() {
        super.onFlySupportVisible()
        // Re-applies the default bar setup on every visibility change, so a custom setup must be
        // re-applied by an override.
        statusBarConfig()

        if (isNetRequestRefresh) {
            refreshNetRequest()
        }
    }

    override fun initParameters(bundle: Bundle?) {
    }

    override fun initView(rootView: View?) {
    }

    override fun initEvent() {
    }

    override fun createObserver() {
    }

    /**
     * Nothing is shown unless the host context is a CommonActivity.
     */
    override fun showToast(msg: String?) {
        (context as? CommonActivity)?.showToast(msg)
    }

    /**
     * All state methods do nothing while loadService is null; a no-op callback is set before
     * showing each page.
     */
    override fun showViewLoading() {
        loadService?.setCallBack(LoadingCallback::class.java) { _, _, _ -> }
        loadService?.showCallback(LoadingCallback::class.java)
    }

    override fun showViewSuccess() {
        loadService?.showSuccess()
    }

    override fun showViewEmpty() {
        loadService?.setCallBack(EmptyCallback::class.java) { _, _, _ -> }
        loadService?.showCallback(EmptyCallback::class.java)

    }

    override fun showViewError() {
        loadService?.setCallBack(ErrorCallback::class.java) { _, _, _ -> }
        loadService?.showCallback(ErrorCallback::class.java)
    }
}
