// Stand-in for com.tiamosu.fly (not served by any registry here): a request built with params, retry
// count, timeout and logging, then execute(callback) sends it with OkHttp on an RxJava io thread
// (the client built from GlobalConfigModule's okhttpConfiguration). An IOException is retried up to
// retryCount times; a non-2xx status ends in HttpException. The callback is called on the main thread
// (onStart, onSuccess/onError, onFinish); after the returned Disposable is disposed nothing more arrives.
//
// Setting: system property "fly.http.redirect" points requests for fixed hosts elsewhere, e.g. at a
// server on this machine: comma-separated pairs "<prefix>=<replacement>", e.g.
//   -Dfly.http.redirect=https://web-drcn.hispace.dbankcloud.cn=http://127.0.0.1:8080
// A request URL starting with <prefix> has that prefix replaced by <replacement>. Read on each request.
package com.tiamosu.fly.http.request.base

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tiamosu.fly.http.callback.StringCallback
import com.tiamosu.fly.http.exception.HttpException
import com.tiamosu.fly.http.model.Response
import com.tiamosu.fly.utils.FlyUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("UNCHECKED_CAST")
abstract class BaseRequest<R : BaseRequest<R>>(private val url: String) {

    private val params = linkedMapOf<String, String?>()
    private var retryCount = 0
    private var isPrintEnable = false
    private var timeOut = 0L
    private var request: Result<Request>? = null

    fun params(key: String, value: String?): R {
        params[key] = value
        return this as R
    }

    fun retryCount(retryCount: Int): R {
        this.retryCount = retryCount
        return this as R
    }

    fun setPrintEnable(isPrintEnable: Boolean): R {
        this.isPrintEnable = isPrintEnable
        return this as R
    }

    fun timeOut(timeOut: Long): R {
        this.timeOut = timeOut
        return this as R
    }

    fun build(): R {
        request = newRequest()
        return this as R
    }

    fun execute(callback: StringCallback): Disposable {
        val built = request ?: newRequest()
        var client = FlyUtils.appComponent.okHttpClient
        if (timeOut > 0) {
            client = client.newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build()
        }
        val task = Task(client, built, retryCount, isPrintEnable, callback)
        if (Looper.myLooper() == Looper.getMainLooper()) task.start() else mainHandler.post { task.start() }
        return task
    }

    private fun newRequest() = runCatching { createRequest(redirect(url), params) }

    protected abstract fun createRequest(url: String, params: Map<String, String?>): Request

    private class Task(
        private val client: OkHttpClient,
        private val requestResult: Result<Request>,
        private val retryCount: Int,
        private val isPrintEnable: Boolean,
        private val callback: StringCallback
    ) : Disposable {
        private val disposed = AtomicBoolean()

        @Volatile
        private var call: Call? = null

        fun start() {
            callback.onStart(this)
            if (isDisposed) return
            Schedulers.io().scheduleDirect { run() }
        }

        private fun run() {
            val response = Response<String>()
            val request = requestResult.getOrElse {
                response.exception = it
                deliver(response)
                return
            }
            var attempt = 0
            while (true) {
                if (isDisposed) return
                try {
                    val current = client.newCall(request)
                    call = current
                    if (isDisposed) return current.cancel()
                    if (isPrintEnable) Log.d(TAG, "--> ${request.method} ${request.url}")
                    current.execute().use {
                        val body = it.body?.string()
                        if (isPrintEnable) Log.d(TAG, "<-- ${it.code} ${request.url} $body")
                        if (it.isSuccessful) response.body = body else response.exception = HttpException(it.code, it.message)
                    }
                    break
                } catch (e: IOException) {
                    if (isDisposed) return
                    if (isPrintEnable) Log.d(TAG, "<-- failed ${request.url}", e)
                    if (attempt++ >= retryCount) {
                        response.exception = e
                        break
                    }
                }
            }
            deliver(response)
        }

        private fun deliver(response: Response<String>) {
            mainHandler.post {
                if (isDisposed) return@post
                if (response.exception == null) callback.onSuccess(response) else callback.onError(response)
                callback.onFinish()
            }
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) call?.cancel()
        }

        override fun isDisposed() = disposed.get()
    }

    private companion object {
        const val TAG = "FlyHttp"
        const val REDIRECT_PROPERTY = "fly.http.redirect"
        val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        fun redirect(url: String): String {
            val setting = System.getProperty(REDIRECT_PROPERTY) ?: return url
            for (pair in setting.split(',')) {
                val index = pair.indexOf('=')
                if (index <= 0) continue
                val prefix = pair.substring(0, index).trim()
                if (url.startsWith(prefix)) return pair.substring(index + 1).trim() + url.substring(prefix.length)
            }
            return url
        }
    }
}
