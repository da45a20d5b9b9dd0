// Stand-in for LoadSir's Callback, which no registry here serves. A Callback is one state page
// (loading, empty, error...) built from the layout its subclass names in onCreateView.
package com.kingja.loadsir.callback

import android.content.Context
import android.view.LayoutInflater
import android.view.View

abstract class Callback {

    private var onReloadListener: OnReloadListener? = null

    /**
     * The page, inflated once by [obtainRootView].
     */
    private var rootView: View? = null

    /**
     * The layout id of this state's page.
     */
    protected abstract fun onCreateView(): Int

    /**
     * The reload listener given to LoadSir.register, or null before registration.
     */
    fun obtainReloadListener(): OnReloadListener? = onReloadListener

    internal fun setReloadListener(listener: OnReloadListener?) {
        onReloadListener = listener
    }

    /**
     * This callback's page, inflated from [onCreateView] with [context] on first use and reused
     * afterwards; a tap on the page calls the reload listener.
     */
    internal fun obtainRootView(context: Context): View {
        return rootView ?: LayoutInflater.from(context).inflate(onCreateView(), null, false)
            .also { page -> rootView = page; page.setOnClickListener { onReloadListener?.onReload(it) } }
    }

    fun interface OnReloadListener {
        fun onReload(v: View)
    }
}
