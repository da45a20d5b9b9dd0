// Stand-in for the tiamosu navigation extensions, which no registry here serves. It hands
// navigation on to androidx navigation and drops repeated clicks or navigations that come
// within `interval` milliseconds of the last accepted one.
package com.tiamosu.navigation.ext

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController
import java.util.WeakHashMap

/**
 * Time of the last accepted click per view; weak keys, so views are not kept alive.
 */
private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * Time of the last navigation per NavController.
 */
private val lastNavigateTimes = WeakHashMap<NavController, Long>()

/**
 * True when [interval] ms have passed since the last click accepted on this view (the first
 * click is always accepted), and remembers this click as the last accepted one.
 */
fun View.isValid(interval: Long): Boolean = isOutsideInterval(lastClickTimes, this, interval)

fun Fragment.navigate(
    @IdRes resId: Int,
    args: Bundle?,
    navOptions: NavOptions?,
    navigatorExtras: Navigator.Extras?,
    interval: Long
) {
    findNavController().navigateOnce(resId, args, navOptions, navigatorExtras, interval)
}

/**
 * [viewId] is the view hosting the NavController (e.g. a FragmentContainerView).
 */
fun FragmentActivity.navigate(
    @IdRes viewId: Int,
    @IdRes resId: Int,
    args: Bundle?,
    navOptions: NavOptions?,
    navigatorExtras: Navigator.Extras?,
    interval: Long
) {
    Navigation.findNavController(this, viewId)
        .navigateOnce(resId, args, navOptions, navigatorExtras, interval)
}

fun Fragment.popBackStack(@IdRes destId: Int, inclusive: Boolean): Boolean {
    return findNavController().popBackStack(destId, inclusive)
}

fun FragmentActivity.popBackStack(@IdRes viewId: Int, @IdRes destId: Int, inclusive: Boolean): Boolean {
    return Navigation.findNavController(this, viewId).popBackStack(destId, inclusive)
}

/**
 * Navigates unless this controller already navigated less than [interval] ms ago; the time is
 * only recorded once navigate returned normally.
 */
private fun NavController.navigateOnce(
    resId: Int,
    args: Bundle?,
    navOptions: NavOptions?,
    navigatorExtras: Navigator.Extras?,
    interval: Long
) {
    val now = SystemClock.elapsedRealtime()
    synchronized(lastNavigateTimes) {
        val last = lastNavigateTimes[this]
        if (last != null && now - last < interval) return
    }
    navigate(resId, args, navOptions, navigatorExtras)
    synchronized(lastNavigateTimes) {
        lastNavigateTimes[this] = now
    }
}

private fun <K> isOutsideInterval(times: WeakHashMap<K, Long>, key: K, interval: Long): Boolean {
    val now = SystemClock.elapsedRealtime()
    synchronized(times) {
        val last = times[key]
        if (last != null && now - last < interval) return false
        times[key] = now
        return true
    }
}
