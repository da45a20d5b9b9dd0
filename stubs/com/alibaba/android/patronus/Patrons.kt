// Stand-in for Alibaba's Patrons, which no registry here serves and which tweaks the device's
// memory settings natively (nothing a JVM can do). It changes nothing and reports success.
package com.alibaba.android.patronus

import android.content.Context

object Patrons {

    /**
     * Always 0, the success code.
     */
    fun init(context: Context, config: Any?): Int = 0
}
