/*
 * Helpers around LoadSir. loadServiceInit wraps a view with empty, error and loading state pages
 * and stores the resulting service on a CommonFragment or CommonActivity receiver. The reified
 * helpers later attach transports to that service, or switch its page, by callback class.
 */
package com.tornebex.common.ext

import android.content.Context
import android.view.View
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.fragments.CommonFragment
import com.tornebex.common.ui.loadsir.EmptyCallback
import com.tornebex.common.ui.loadsir.ErrorCallback
import com.tornebex.common.ui.loadsir.LoadingCallback
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.kingja.loadsir.core.Transport

/**
 * 显示加载，错误，重试视图
 */
fun Any.loadServiceInit(view: View, onRetry: () -> Unit): LoadService<*> {
    // Success is the default, so the wrapped view shows its own content until another callback is
    // shown.
    val builder = LoadSir.Builder()
    builder
        .addCallback(EmptyCallback())
        .addCallback(ErrorCallback())
        .addCallback(LoadingCallback())
        .setDefaultCallback(SuccessCallback::class.java)
    val loadSir = builder.build()
    // Runs through the reload listener, which ErrorRetryTransport triggers from the error page's
    // retry view.
    val loadService = loadSir.register(view) {
        onRetry()
    }
    // Any other receiver gets the service only as the return value.
    if (this is CommonFragment) {
        loadService?.let {
            this.loadService = it
        }
    } else if (this is CommonActivity) {
        loadService?.let {
            this.loadService = it
        }
    }
    return loadService
}

/**
 * 使用具体化的类型参数，以便在函数体内部访问具体class
 */
inline fun <reified T : Callback> LoadService<*>.showCallback() {
    // The retry transport is attached before showing, so an ErrorCallback page shown here gets its
    // retry click bound.
    setCallBack(T::class.java, ErrorRetryTransport())
    showCallback(T::class.java)
}

/**
 * 为指定状态页设置视图回调
 */
inline fun <reified T : Callback> LoadService<*>.setCallback(
    crossinline transport: (Context, View?, Callback) -> Unit
) {
    setCallBack(T::class.java, object : Transport {
        override fun order(context: Context, view: View?, callback: Callback) {
            transport.invoke(context, view, callback)
        }
    })
}

/**
 * 设置点击重试监听
 */
inline fun <reified T : Callback> LoadService<*>.setErrorRetry() {
    setCallBack(T::class.java, ErrorRetryTransport())
}
