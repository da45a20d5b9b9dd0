/*
 * Builds an HTTP StringCallback that wraps a caller-configured StringRequestCallback, shows and
 * hides a loading dialog around the request, and reduces both success and error responses to one
 * ResultResponse. onStart runs the caller's start hook, then checks connectivity. When offline, it
 * cancels the subscription and, after 100 ms, drives onError with an exception-bearing response
 * and then onFinish. onSuccess and onError both go through parseResult, so the caller handles
 * outcomes in a single onResult hook. The loading dialog uses the receiver when it implements
 * LoadingAction, otherwise the global Loader.
 */
package com.tornebex.common.ext

import com.tornebex.common.app.CommonApp
import com.tornebex.common.app.ResponseErrorListenerImpl
import com.tornebex.common.data.bean.ResultResponse
import com.blankj.utilcode.util.NetworkUtils
import com.tiamosu.fly.base.action.LoadingAction
import com.tiamosu.fly.base.dialog.loading.Loader
import com.tiamosu.fly.base.dialog.loading.LoadingConfig
import com.tiamosu.fly.http.FlyHttp
import com.tiamosu.fly.http.callback.StringCallback
import com.tiamosu.fly.http.model.Response
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

/**
 * 带加载弹窗的回调接口
 *
 * @param showLoading 是否显示加载弹窗
 * @param requestCallback 请求回调
 */
fun Any.stringCallback(
    showLoading: Boolean = true,
    requestCallback: (StringRequestCallback.() -> Unit) = {}
): StringCallback {
    val callback = StringRequestCallback().apply { requestCallback() }
    val loadingAction = this as? LoadingAction

    return object : StringCallback() {
        override fun onStart(disposable: Disposable) {
            callback.onStart?.invoke()
            if (!NetworkUtils.isConnected()) {
                FlyHttp.cancelSubscription(disposable)
                CommonApp.globalHandler.postDelayed({
                    onError(Response<String>().apply { exception = Throwable() })
                    onFinish()
                }, 100)
                // Returning here skips the loading dialog, so an offline request never shows one.
                return
            }

            if (showLoading) {
                if (loadingAction != null) {
                    loadingAction.showLoading(LoadingConfig(300L))
                } else {
                    Loader.showLoading(300L)
                }
            }
        }

        override fun onSuccess(response: Response<String>) {
            response.parseResult {
                callback.onResult?.invoke(it)
            }
        }

        override fun onError(response: Response<String>) {
            response.parseResult {
                callback.onResult?.invoke(it)
            }
        }

        override fun onFinish() {
            if (showLoading) {
                if (loadingAction != null) {
                    loadingAction.hideLoading()
                } else {
                    Loader.hideLoading()
                }
            }
            callback.onFinish?.invoke()
        }
    }
}

/**
 * A response with an exception or a null body is reported through parseError. Otherwise the body
 * is read as a JSON object, where a missing code becomes 0 and missing msg or data become empty
 * strings.
 */
private fun Response<String>.parseResult(callback: (ResultResponse) -> Unit) {
    val value = body
    if (exception != null || value == null) {
        val errorMsg = ResponseErrorListenerImpl.parseError(exception)
        callback(ResultResponse(msg = errorMsg, error = exception, response = this))
        return
    }

    try {
        val obj = JSONObject(value)
        val code = obj.optInt("code")
        val msg = obj.optString("msg")
        // data keeps its raw string form: {"code":200,"msg":"ok","data":{"id":1}} yields code 200,
        // msg "ok" and data "{\"id\":1}".
        val data = obj.optString("data")

        callback(ResultResponse(code, msg, data, response = this))
    } catch (e: JSONException) {
        val errorMsg = ResponseErrorListenerImpl.parseError(e)
        callback(ResultResponse(msg = errorMsg, error = e, response = this))
    }
}
