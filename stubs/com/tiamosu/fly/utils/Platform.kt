// Stand-in for com.tiamosu.fly (not served by any registry here): runs a block on a background (RxJava
// io) thread.
package com.tiamosu.fly.utils

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

object Platform {

    fun launchIO(block: () -> Unit): Disposable = Schedulers.io().scheduleDirect(block)
}
