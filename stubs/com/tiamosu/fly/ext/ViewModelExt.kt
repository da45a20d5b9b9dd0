// Stand-in for com.tiamosu.fly (not served by any registry here): gets the owner's ViewModel of the
// given class through androidx ViewModelProvider and the given factory.
package com.tiamosu.fly.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

fun <VM : ViewModel> ViewModelStoreOwner.viewModel(clazz: Class<VM>, factory: ViewModelProvider.Factory): VM =
    ViewModelProvider(this, factory)[clazz]
