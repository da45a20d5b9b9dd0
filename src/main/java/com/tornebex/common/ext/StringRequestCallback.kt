/*
 * Collects optional start, result and finish lambdas set through a DSL; each setter replaces any
 * earlier lambda, and unset ones stay null for module code to check.
 */
package com.tornebex.common.ext

import com.tornebex.common.data.bean.ResultResponse

class StringRequestCallback {

    internal var onStart: (() -> Unit)? = null
    internal var onResult: ((ResultResponse) -> Unit)? = null
    internal var onFinish: (() -> Unit)? = null

    fun onStart(onStart: () -> Unit) {
        this.onStart = onStart
    }

    fun onResult(onResult: (ResultResponse) -> Unit) {
        this.onResult = onResult
    }

    fun onFinish(onFinish: () -> Unit) {
        this.onFinish = onFinish
    }
}
