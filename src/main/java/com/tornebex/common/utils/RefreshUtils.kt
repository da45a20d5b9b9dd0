/*
 * Configures a SmartRefreshLayout through a chainable builder and wires its pull-to-refresh and
 * load-more gestures to handlers the caller supplies. The builder's init turns off load-more and
 * both over-scroll options before any setter can run, so a caller must turn them back on
 * explicitly. build() collects the handlers through a RefreshCallback receiver and registers
 * listeners that wait 200 ms on the global handler, close the indicator, and then run the handler.
 * It returns a RefreshUtils that can still switch refresh and load-more on the same layout
 * afterwards.
 */
package com.tornebex.common.utils

import com.tornebex.common.app.CommonApp
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RefreshUtils(private val smartRefreshLayout: SmartRefreshLayout) {
    companion object {
        fun builder(smartRefreshLayout: SmartRefreshLayout): Builder {
            return Builder(smartRefreshLayout)
        }
    }

    class Builder(private val smartRefreshLayout: SmartRefreshLayout) {
        init {
            // These defaults run before any chained call, so a later setEnableLoadMore(true) on
            // the builder overrides them.
            setEnableLoadMore(false)
            setEnableOverScrollBounce(false)
            setEnableOverScrollDrag(false)
        }

        fun setEnableOverScrollBounce(enableOverScrollBounce: Boolean): Builder {
            smartRefreshLayout.setEnableOverScrollBounce(enableOverScrollBounce)
            return this
        }

        fun setEnableOverScrollDrag(enableOverScrollDrag: Boolean): Builder {
            smartRefreshLayout.setEnableOverScrollDrag(enableOverScrollDrag)
            return this
        }

        fun setEnableRefresh(enableRefresh: Boolean): Builder {
            smartRefreshLayout.setEnableRefresh(enableRefresh)
            return this
        }

        fun setEnableLoadMore(enableLoadMore: Boolean): Builder {
            smartRefreshLayout.setEnableLoadMore(enableLoadMore)
            return this
        }

        fun setEnableAutoLoadMore(enableAutoLoadMore: Boolean): Builder {
            smartRefreshLayout.setEnableAutoLoadMore(enableAutoLoadMore)
            return this
        }

        /**
         * The lambda runs once, here, with a fresh RefreshCallback as receiver. With the default
         * empty lambda both handlers stay null, so gestures only close their indicators.
         */
        fun build(callback: RefreshCallback.() -> Unit = {}): RefreshUtils {
            val refreshCallback = RefreshCallback()
            callback.invoke(refreshCallback)

            smartRefreshLayout.setOnRefreshListener { refreshLayout ->
                CommonApp.globalHandler.postDelayed({
                    refreshLayout.finishRefresh()
                    // Clears any no-more-data state, so that load-more works again once the list
                    // has been refreshed.
                    refreshLayout.resetNoMoreData()
                    refreshCallback.onRefresh?.invoke()
                }, 200)
            }
            smartRefreshLayout.setOnLoadMoreListener { refreshLayout ->
                CommonApp.globalHandler.postDelayed({
                    refreshLayout.finishLoadMore()
                    refreshCallback.onLoadMore?.invoke()
                }, 200)
            }
            // The returned object holds the same layout, and the listeners registered above stay
            // attached to it.
            return RefreshUtils(smartRefreshLayout)
        }
    }

    fun setEnableLoadMore(enableLoadMore: Boolean): RefreshUtils {
        smartRefreshLayout.setEnableLoadMore(enableLoadMore)
        return this
    }

    fun setEnableRefresh(enableRefresh: Boolean): RefreshUtils {
        smartRefreshLayout.setEnableRefresh(enableRefresh)
        return this
    }

    class RefreshCallback {
        /**
         * Set only through onRefresh and onLoadMore inside build's lambda. Calling either one
         * twice keeps the last handler.
         */
        internal var onRefresh: (() -> Unit)? = null
        internal var onLoadMore: (() -> Unit)? = null

        fun onRefresh(onRefresh: () -> Unit) {
            this.onRefresh = onRefresh
        }

        fun onLoadMore(onLoadMore: () -> Unit) {
            this.onLoadMore = onLoadMore
        }
    }
}
