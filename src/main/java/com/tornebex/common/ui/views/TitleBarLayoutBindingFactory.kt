/*
 * Zero-argument factory that inflates the title bar layout into its data binding, throwing
 * NullPointerException if the conversion returns null.
 */
package com.tornebex.common.ui.views

import com.tornebex.common.R
import com.tornebex.common.databinding.ViewTitleBarLayoutBinding
import com.tiamosu.databinding.delegate.toDataBinding

internal object TitleBarLayoutBindingFactory : Function0<ViewTitleBarLayoutBinding> {

    override fun invoke(): ViewTitleBarLayoutBinding {
        return R.layout.view_title_bar_layout.toDataBinding<ViewTitleBarLayoutBinding>()!!
    }
}
