/*
 * Lazily creates a ViewModel through ViewModelProviderFactory using the given arguments. On first
 * access, if the ViewModel is a CommonViewModel and the owner implements ICommonUIAction, the
 * owner's UI actions are subscribed to its resultState.
 */
package com.tornebex.common.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.tornebex.common.base.CommonViewModel
import com.tornebex.common.base.ICommonUIAction
import com.tornebex.common.state.ResultState
import com.tiamosu.fly.ext.viewModel
import com.tiamosu.fly.integration.ViewModelProviderFactory

/**
 * ViewModel 懒加载扩展
 * 通过 ViewModelStoreOwner 获取实例
 */
inline fun <reified VM : ViewModel> ViewModelStoreOwner.lazyViewModel(
    vararg arguments: Any,
): Lazy<VM> {
    return lazy {
        viewModel<VM>(VM::class.java, ViewModelProviderFactory(*arguments)).apply {
            // When both checks pass, the owner is also cast to LifecycleOwner, which throws if it
            // is not one.
            if (this !is CommonViewModel || this@lazyViewModel !is ICommonUIAction) return@apply

            // 全局注册 CommonViewModel 的全局 UI 事件，无需每个页面重复注册
            resultState.observe(this@lazyViewModel as LifecycleOwner) {
                // The observer is registered inside lazy, so it is added only on the first read.
                // Each ResultState maps to exactly one ICommonUIAction call.
                when (it) {
                    is ResultState.Toast -> showToast(it.msg)
                    is ResultState.LoadingShow -> showLoading(it.config)
                    is ResultState.LoadingHide -> hideLoading()
                    is ResultState.ViewLoading -> showViewLoading()
                    is ResultState.ViewSuccess -> showViewSuccess()
                    is ResultState.ViewEmpty -> showViewEmpty()
                    is ResultState.ViewError -> showViewError()
                }
            }
        }
    }
}
