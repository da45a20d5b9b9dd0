// Stand-in for BRVAH's BaseQuickAdapter, which no registry here serves. A RecyclerView.Adapter
// over a data list that reports clicks on item views and on registered child views; subclasses
// create and bind the view holders.
package com.chad.library.adapter.base

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, VH : RecyclerView.ViewHolder>(
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: mutableListOf()

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null
    private val childClickViewIds = LinkedHashSet<Int>()

    /**
     * Counts data items only; BRVAH also counts header, footer and empty views.
     */
    override fun getItemCount(): Int = data.size

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /**
     * Only child views whose ids were passed to [addChildClickViewIds] report to [listener].
     */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        childClickViewIds.addAll(viewIds.toList())
    }

    /**
     * Sets the click listeners on the holder's views, then binds as RecyclerView.Adapter does
     * (the two-argument onBindViewHolder of the subclass). Listeners are only set while one is
     * registered, and read again at click time.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        // Listeners are set on every bind here, whereas BRVAH sets them when the holder is
        // created, with the header count subtracted from the position.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener { v ->
                val pos = positionOf(holder)
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(this, v, pos)
                }
            }
        }
        if (onItemChildClickListener != null) {
            for (id in childClickViewIds) {
                holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                    val pos = positionOf(holder)
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemChildClickListener?.onItemChildClick(this, v, pos)
                    }
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The adapter position while the holder is in a RecyclerView; outside one (bound by hand), the
     * position it was last bound at.
     */
    private fun positionOf(holder: VH): Int {
        return if (holder.itemView.parent is RecyclerView) {
            holder.bindingAdapterPosition
        } else {
            holder.layoutPosition
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }
}
