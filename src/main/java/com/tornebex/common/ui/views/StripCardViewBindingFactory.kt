/*
 * Zero-argument factory that inflates the strip card layout into its data binding; the non-null
 * assertion throws if inflation yields null.
 */
package com.tornebex.common.ui.views

import com.tornebex.common.R
import com.tornebex.common.databinding.ViewStripCardBinding
import com.tiamosu.databinding.delegate.toDataBinding

internal object StripCardViewBindingFactory : Function0<ViewStripCardBinding> {

    override fun invoke(): ViewStripCardBinding {
        return R.layout.view_strip_card.toDataBinding<ViewStripCardBinding>()!!
    }
}
