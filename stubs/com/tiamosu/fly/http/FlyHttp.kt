// Stand-in for com.tiamosu.fly (not served by any registry here): the entry point for HTTP requests,
// sent through OkHttp by BaseRequest (see there for the fly.http.redirect setting).
package com.tiamosu.fly.http

import com.tiamosu.fly.http.request.GetRequest
import com.tiamosu.fly.http.request.PostRequest
import io.reactivex.rxjava3.disposables.Disposable

object FlyHttp {

    fun get(url: String) = GetRequest(url)

    fun post(url: String) = PostRequest(url)

    fun cancelSubscription(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }
}
