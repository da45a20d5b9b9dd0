// Stand-in for com.tiamosu.fly (not served by any registry here): the loading-dialog action; by default
// it hands on to the global Loader.
package com.tiamosu.fly.base.action

import com.tiamosu.fly.base.dialog.loading.Loader
import com.tiamosu.fly.base.dialog.loading.LoadingConfig

interface LoadingAction {

    fun showLoading(config: LoadingConfig) {
        Loader.showLoading(config.delay)
    }

    fun hideLoading() {
        Loader.hideLoading()
    }
}
