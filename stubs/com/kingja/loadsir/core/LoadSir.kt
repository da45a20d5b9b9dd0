// Stand-in for LoadSir, which no registry here serves. A LoadSir holds the state callbacks a
// Builder collected and wraps views in a LoadService that switches between those states.
package com.kingja.loadsir.core

import android.view.View
import com.kingja.loadsir.callback.Callback

class LoadSir internal constructor(
    private val callbacks: List<Callback>,
    private val defaultCallback: Class<out Callback>?
) {

    /**
     * Wraps [target] (see LoadService) and shows the default callback, or the content when none
     * was set. [onReloadListener] is what the callbacks' obtainReloadListener() returns.
     */
    fun register(target: View, onReloadListener: Callback.OnReloadListener): LoadService<Any> {
        return LoadService(target, callbacks, defaultCallback, onReloadListener)
    }

    class Builder {
        private val callbacks = mutableListOf<Callback>()
        private var defaultCallback: Class<out Callback>? = null

        fun addCallback(callback: Callback): Builder {
            callbacks.add(callback)
            return this
        }

        fun setDefaultCallback(defaultCallback: Class<out Callback>): Builder {
            this.defaultCallback = defaultCallback
            return this
        }

        fun build(): LoadSir = LoadSir(callbacks.toList(), defaultCallback)
    }
}
