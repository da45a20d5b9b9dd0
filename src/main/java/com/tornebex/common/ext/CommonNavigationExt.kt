/*
 * Helpers for navigating from a CommonFragment or CommonActivity. The public jumpFragment
 * functions decide when navigation runs, either at once or after the host resumes, and then pass
 * every argument unchanged to a private start function. Each start function either only pops the
 * back stack or builds NavOptions and navigates through the com.tiamosu.navigation extensions. A
 * resId of -1 means there is no destination to open, and a popUpToId of -1 means nothing is
 * popped.
 */
package com.tornebex.common.ext

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.tornebex.common.R
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.fragments.CommonFragment
import com.tiamosu.navigation.ext.navigate
import com.tiamosu.navigation.ext.popBackStack

fun CommonFragment.jumpFragment(
    @IdRes resId: Int = -1,
    @IdRes popUpToId: Int = -1,
    popUpToInclusive: Boolean = false,
    singleTop: Boolean = false,
    navigatorExtras: Navigator.Extras? = null,
    interval: Long = 500L,
    args: Bundle? = null,
    block: (NavOptions.Builder.() -> Unit) = {},
) {
    // isStateSaved is true after the fragment's state has been saved and before it resumes. Only
    // in that window is the call deferred; the deferred path casts the fragment's context to
    // LifecycleOwner, so that context must be a LifecycleOwner or the cast throws.
    if (!isStateSaved) {
        startJumpFragment(
            resId = resId,
            popUpToId = popUpToId,
            fragment = this,
            popUpToInclusive = popUpToInclusive,
            singleTop = singleTop,
            block = block,
            args = args,
            navigatorExtras = navigatorExtras,
            interval = interval
        )
    } else {
        // State already saved: defer the navigation until the host is resumed again
        (context as LifecycleOwner).lifecycleScope.launchWhenResumed {
            startJumpFragment(
                resId = resId,
                popUpToId = popUpToId,
                fragment = this@jumpFragment,
                popUpToInclusive = popUpToInclusive,
                singleTop = singleTop,
                block = block,
                args = args,
                navigatorExtras = navigatorExtras,
                interval = interval
            )
        }
    }
}

fun CommonActivity.jumpFragment(
    @IdRes viewId: Int,
    @IdRes resId: Int = -1,
    @IdRes popUpToId: Int = -1,
    popUpToInclusive: Boolean = false,
    singleTop: Boolean = false,
    navigatorExtras: Navigator.Extras? = null,
    interval: Long = 500L,
    args: Bundle? = null,
    block: (NavOptions.Builder.() -> Unit) = {},
) {
    // The activity version never navigates at once: launchWhenResumed suspends the block while the
    // activity is below RESUMED and cancels it when the lifecycle is destroyed.
    lifecycleScope.launchWhenResumed {
        startJumpActivity(
            resId = resId,
            popUpToId = popUpToId,
            activity = this@jumpFragment,
            viewId = viewId,
            popUpToInclusive = popUpToInclusive,
            singleTop = singleTop,
            block = block,
            args = args,
            navigatorExtras = navigatorExtras,
            interval = interval
        )
    }
}

/**
 * Runs the caller's block, such as starting an activity, only once the activity is resumed.
 */
fun CommonActivity.jumpActivity(block: () -> Unit) {
    lifecycleScope.launchWhenResumed {
        block()
    }
}

private fun startJumpFragment(
    @IdRes resId: Int,
    @IdRes popUpToId: Int,
    fragment: CommonFragment,
    popUpToInclusive: Boolean,
    singleTop: Boolean,
    block: (NavOptions.Builder.() -> Unit),
    args: Bundle?,
    navigatorExtras: Navigator.Extras?,
    interval: Long
) {
    // With resId == -1 this only pops. For example, popUpToId = home with popUpToInclusive = false
    // pops back to home and leaves home on top, while both ids at -1 do nothing.
    if (resId == -1) {
        if (popUpToId != -1) {
            fragment.popBackStack(popUpToId, popUpToInclusive)
        }
        return
    }
    // Every forward navigation gets these slide animations by default.
    val builder = NavOptions.Builder()
        .setEnterAnim(R.anim.slide_in_right)
        .setExitAnim(R.anim.slide_out_left)
        .setPopEnterAnim(R.anim.slide_in_left)
        .setPopExitAnim(R.anim.slide_out_right)

    if (popUpToId != -1) {
        builder.setPopUpTo(popUpToId, popUpToInclusive)
    }

    // block is applied last, so the caller can override the animations, popUpTo or single-top
    // settings set above.
    fragment.navigate(
        resId = resId,
        args = args,
        navOptions = builder.setLaunchSingleTop(singleTop).apply(block).build(),
        navigatorExtras = navigatorExtras,
        interval = interval
    )
}

private fun startJumpActivity(
    @IdRes resId: Int,
    @IdRes popUpToId: Int,
    activity: CommonActivity,
    @IdRes viewId: Int,
    popUpToInclusive: Boolean,
    singleTop: Boolean,
    block: (NavOptions.Builder.() -> Unit),
    args: Bundle?,
    navigatorExtras: Navigator.Extras?,
    interval: Long
) {
    if (resId == -1) {
        if (popUpToId != -1) {
            // viewId is passed to both popBackStack and navigate, so the activity's call acts on
            // that view's navigation; otherwise this mirrors startJumpFragment.
            activity.popBackStack(viewId, popUpToId, popUpToInclusive)
        }
        return
    }
    val builder = NavOptions.Builder()
        .setEnterAnim(R.anim.slide_in_right)
        .setExitAnim(R.anim.slide_out_left)
        .setPopEnterAnim(R.anim.slide_in_left)
        .setPopExitAnim(R.anim.slide_out_right)

    if (popUpToId != -1) {
        builder.setPopUpTo(popUpToId, popUpToInclusive)
    }

    activity.navigate(
        viewId = viewId,
        resId = resId,
        args = args,
        navOptions = builder.setLaunchSingleTop(singleTop).apply(block).build(),
        navigatorExtras = navigatorExtras,
        interval = interval
    )
}
