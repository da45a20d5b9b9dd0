// Stand-in for LoadSir's LoadService, which no registry here serves. It puts the registered view
// in a FrameLayout and shows either that view (success) or one state callback's page over it.
package com.kingja.loadsir.core

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback

/**
 * When [target] has a parent, the container takes its place there (same index and layout params);
 * otherwise the container, [loadLayout], is the view to attach instead of [target].
 *
 * Each service works on its own copies of the callbacks (made with their no-argument
 * constructors, or the given instance when there is none), so services built from one LoadSir
 * keep separate pages and reload listeners.
 */
class LoadService<T> internal constructor(
    private val target: View,
    callbacks: List<Callback>,
    defaultCallback: Class<out Callback>?,
    onReloadListener: Callback.OnReloadListener
) {

    /**
     * The container holding [target] and the state pages.
     */
    val loadLayout: FrameLayout = FrameLayout(target.context)

    private val callbacks = LinkedHashMap<Class<out Callback>, Callback>()

    init {
        (callbacks + SuccessCallback()).forEach { callback ->
            val copy = runCatching { callback.javaClass.getDeclaredConstructor().newInstance() }
                .getOrDefault(callback)
            copy.setReloadListener(onReloadListener)
            this.callbacks[copy.javaClass] = copy
        }

        val parent = target.parent as? ViewGroup
        if (parent != null) {
            val index = parent.indexOfChild(target)
            val params = target.layoutParams
            parent.removeViewAt(index)
            parent.addView(loadLayout, index, params)
        } else {
            target.layoutParams?.let { loadLayout.layoutParams = it }
        }
        loadLayout.addView(target, matchParent())

        if (defaultCallback == null || defaultCallback == SuccessCallback::class.java) {
            showSuccess()
        } else {
            showCallback(defaultCallback)
        }
    }

    /**
     * Calls [transport] at once with the container's context, [callback]'s page (inflated now if
     * needed) and the callback itself.
     */
    fun setCallBack(callback: Class<out Callback>, transport: Transport) {
        val instance = obtainCallback(callback)
        transport.order(loadLayout.context, pageOf(instance), instance)
    }

    /**
     * Shows [callback]'s page over the hidden content; SuccessCallback shows the content.
     */
    fun showCallback(callback: Class<out Callback>) {
        val instance = obtainCallback(callback)
        if (instance is SuccessCallback) {
            showSuccess()
            return
        }
        val page = pageOf(instance)
        if (page.parent !== loadLayout) {
            (page.parent as? ViewGroup)?.removeView(page)
            loadLayout.addView(page, matchParent())
        }
        for (i in 0 until loadLayout.childCount) {
            val child = loadLayout.getChildAt(i)
            child.visibility = when {
                child === page -> View.VISIBLE
                child === target -> View.INVISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Shows the registered view and hides every page.
     */
    fun showSuccess() {
        for (i in 0 until loadLayout.childCount) {
            val child = loadLayout.getChildAt(i)
            child.visibility = if (child === target) View.VISIBLE else View.GONE
        }
    }

    private fun obtainCallback(callback: Class<out Callback>): Callback {
        return callbacks[callback]
            ?: throw IllegalArgumentException("${callback.name} was not added to the LoadSir builder")
    }

    private fun pageOf(callback: Callback): View {
        return if (callback is SuccessCallback) target else callback.obtainRootView(loadLayout.context)
    }

    private fun matchParent() = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
}
