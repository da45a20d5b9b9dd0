/*
 * Wraps adapter item and child click listeners so the action runs only when the clicked view
 * passes isValid with the given interval (500 ms by default), and installs a multi-type delegate
 * whose item type is computed by a lambda from each item.
 */
package com.tornebex.common.ext

import android.view.View
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.tiamosu.navigation.ext.isValid

/**
 * 增加防重点击，自动检测上次事件时间间隔，超过 [interval] 毫秒的点击，才被认定为有效点击。
 */
fun BaseQuickAdapter<*, *>.setNbOnItemClickListener(
    interval: Long = 500L,
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    setOnItemClickListener { adapter, view, position ->
        if (view.isValid(interval)) {
            action(adapter, view, position)
        }
    }
}

/**
 * 增加防重点击，自动检测上次事件时间间隔，超过 [interval] 毫秒的点击，才被认定为有效点击。
 */
fun BaseQuickAdapter<*, *>.setNbOnItemChildClickListener(
    interval: Long = 500L,
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    setOnItemChildClickListener { adapter, view, position ->
        if (view.isValid(interval)) {
            action(adapter, view, position)
        }
    }
}

/**
 * 快速创建自定义 [BaseMultiTypeDelegate] 代理，仅需传递 [itemType]
 *
 * @receiver BaseDelegateMultiAdapter<T, *>
 * @param itemType 自定义 getItemType
 */
inline fun <T> BaseDelegateMultiAdapter<T, *>.addMultiTypeDelegate(
    crossinline itemType: (data: T) -> Int
): BaseMultiTypeDelegate<T>? {
    // Assigning here replaces any delegate set earlier on this adapter, and the function returns
    // the delegate just assigned.
    multiTypeDelegate = object : BaseMultiTypeDelegate<T>() {
        override fun getItemType(data: List<T>, position: Int): Int {
            // The type depends only on the item, not the position; for example, position 2 maps to
            // itemType(data[2]), so position must be within data.
            return itemType.invoke(data[position])
        }
    }
    return multiTypeDelegate
}
