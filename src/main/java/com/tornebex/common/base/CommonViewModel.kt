package com.tornebex.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tornebex.common.state.ResultState

/**
 * ViewModel 基类：子类向 [resultState] 发送 UI 事件，lazyViewModel 为实现 ICommonUIAction 的页面统一观察
 */
open class CommonViewModel : ViewModel() {

    /**
     * Created on first access, one per ViewModel. As LiveData, it keeps only the latest state,
     * which a page that starts observing later receives.
     */
    val resultState: MutableLiveData<ResultState> by lazy { MutableLiveData<ResultState>() }
}
