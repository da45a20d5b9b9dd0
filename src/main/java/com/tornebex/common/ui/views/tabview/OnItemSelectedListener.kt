package com.tornebex.common.ui.views.tabview

/**
 * Holds optional callbacks for a tab bar; each setter replaces any earlier callback, and an unset
 * callback stays null.
 */
class OnItemSelectedListener {
    /**
     * Returning false from this callback is meant to stop the selection before it happens, for
     * example to require login first.
     */
    internal var onItemSelectBefore: ((position: Int) -> Boolean)? = null
    internal var onItemSelected: ((position: Int, lastPosition: Int) -> Unit)? = null
    internal var onItemUnselected: ((position: Int) -> Unit)? = null
    internal var onItemReselected: ((position: Int) -> Unit)? = null

    /**
     * 设置选中tab之前的回调，当为false的时候拦截点击事件，可以做登陆拦截操作
     *
     * @param onItemSelectBefore (position: Int) -> Boolean
     */
    fun onItemSelectBefore(onItemSelectBefore: (position: Int) -> Boolean) {
        this.onItemSelectBefore = onItemSelectBefore
    }

    /**
     * set on item selected
     *
     * @param onItemSelected (position: Int, lastPosition: Int) -> Unit
     */
    fun onItemSelected(onItemSelected: (position: Int, lastPosition: Int) -> Unit) {
        this.onItemSelected = onItemSelected
    }

    /**
     * set on item unselected
     *
     * @param onItemUnselected (position: Int) -> Unit
     */
    fun onItemUnselected(onItemUnselected: (position: Int) -> Unit) {
        this.onItemUnselected = onItemUnselected
    }

    /**
     * set on item reselected
     *
     * @param onItemReselected (position: Int) -> Unit
     */
    fun onItemReselected(onItemReselected: (position: Int) -> Unit) {
        this.onItemReselected = onItemReselected
    }
}
