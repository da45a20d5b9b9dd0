/*
 * Screen contract: toasts plus empty, loading, error and success view states, on top of
 * LoadingAction.
 */
package com.tornebex.common.base

import com.tiamosu.fly.base.action.LoadingAction

interface ICommonUIAction : LoadingAction {

    fun showToast(msg: String?)

    fun showViewEmpty()

    fun showViewLoading()

    fun showViewError()

    fun showViewSuccess()
}
