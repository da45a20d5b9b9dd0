// Stand-in for com.tiamosu.fly (not served by any registry here): the callback of a request whose body
// is read as a String. Calls come on the main thread: onStart, then onSuccess or onError, then onFinish.
package com.tiamosu.fly.http.callback

import com.tiamosu.fly.http.model.Response
import io.reactivex.rxjava3.disposables.Disposable

abstract class StringCallback {

    abstract fun onStart(disposable: Disposable)

    abstract fun onSuccess(response: Response<String>)

    abstract fun onError(response: Response<String>)

    abstract fun onFinish()
}
