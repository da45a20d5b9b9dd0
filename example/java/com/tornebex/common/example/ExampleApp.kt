package com.tornebex.common.example

import com.blankj.utilcode.util.Utils
import com.tornebex.common.app.CommonApp

/**
 * The example host app: what the module leaves to the app is the utilities' setup.
 */
class ExampleApp : CommonApp() {

    /**
     * Utils must be set up before any utilcode helper, such as StringUtils, is used.
     */
    override fun initConfigurator() {
        Utils.init(this)
    }
}
