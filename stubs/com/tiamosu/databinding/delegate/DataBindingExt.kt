// Stand-in for the tiamosu databinding delegate, which no registry here serves. It inflates a
// layout into a view-binding class by calling that class's static inflate/bind methods.
package com.tiamosu.databinding.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import java.lang.reflect.InvocationTargetException

/**
 * Inflates the layout this id names into binding [T], using the top activity's context (so views
 * get its theme), or the application's when there is none. Tried in turn on [T]:
 * `inflate(LayoutInflater)`, `inflate(LayoutInflater, ViewGroup?, Boolean)` (no parent), and
 * `bind(View)` on the layout inflated from this id. Null when [T] has none of them; an exception
 * thrown while inflating is passed on.
 */
inline fun <reified T> Int.toDataBinding(): T? {
    val context = ActivityUtils.getTopActivity() ?: Utils.getApp()
    val inflater = LayoutInflater.from(context)
    val bindingClass = T::class.java
    try {
        runCatching { bindingClass.getMethod("inflate", LayoutInflater::class.java) }
            .getOrNull()
            ?.let { return it.invoke(null, inflater) as T }
        runCatching {
            bindingClass.getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            )
        }.getOrNull()?.let { return it.invoke(null, inflater, null, false) as T }
        runCatching { bindingClass.getMethod("bind", View::class.java) }
            .getOrNull()
            ?.let { return it.invoke(null, inflater.inflate(this, null, false)) as T }
    } catch (e: InvocationTargetException) {
        throw e.targetException
    }
    return null
}
