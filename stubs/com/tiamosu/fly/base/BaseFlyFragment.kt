// Stand-in for com.tiamosu.fly (not served by any registry here): the Fragment base class. After the
// view is created it calls initParameters(arguments), initView(view), initEvent() and createObserver();
// onFlySupportVisible() runs each time the fragment becomes visible (resumed and not hidden).
package com.tiamosu.fly.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

open class BaseFlyFragment : Fragment() {

    /**
     * True while the fragment is resumed and not hidden.
     */
    var isFlySupportVisible = false
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initParameters(arguments)
        initView(view)
        initEvent()
        createObserver()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) dispatchVisible(true)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisible(!hidden && isResumed)
    }

    private fun dispatchVisible(visible: Boolean) {
        if (isFlySupportVisible == visible) return
        isFlySupportVisible = visible
        if (visible) onFlySupportVisible()
    }

    open fun onFlySupportVisible() {}

    open fun initParameters(bundle: Bundle?) {}

    open fun initView(rootView: View?) {}

    open fun initEvent() {}

    open fun createObserver() {}
}
