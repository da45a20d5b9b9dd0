// Stand-in for BRVAH's BaseDelegateMultiAdapter, which no registry here serves. A BaseQuickAdapter
// whose item view types come from a BaseMultiTypeDelegate.
package com.chad.library.adapter.base

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate

abstract class BaseDelegateMultiAdapter<T, VH : RecyclerView.ViewHolder>(
    data: MutableList<T>? = null
) : BaseQuickAdapter<T, VH>(data) {

    var multiTypeDelegate: BaseMultiTypeDelegate<T>? = null

    /**
     * The delegate's type for the item at [position]; RecyclerView's default (0) without one.
     */
    override fun getItemViewType(position: Int): Int {
        // Without a delegate this stub returns 0, unlike BRVAH, which throws.
        return multiTypeDelegate?.getItemType(data, position) ?: super.getItemViewType(position)
    }
}
