// Stand-in for LoadSir's Transport, which no registry here serves: a hook that LoadService hands
// a state's page to, so the caller can adjust that page.
package com.kingja.loadsir.core

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback

fun interface Transport {
    /**
     * [view] is the page of [callback] (the content view for SuccessCallback).
     */
    fun order(context: Context, view: View?, callback: Callback)
}
