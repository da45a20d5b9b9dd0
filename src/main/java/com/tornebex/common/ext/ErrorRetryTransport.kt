/*
 * Transport that binds the retry text view on the error page to that page's reload listener, with
 * clicks debounced by clickNoRepeat.
 */
package com.tornebex.common.ext

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.tornebex.common.R
import com.tornebex.common.ui.loadsir.ErrorCallback
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.Transport
import com.tiamosu.fly.ext.clickNoRepeat

class ErrorRetryTransport : Transport {

    override fun order(context: Context, view: View?, callback: Callback) {
        // The class comparison is exact, so subclasses of ErrorCallback and all other pages are
        // left untouched.
        if (callback::class == ErrorCallback::class) {
            view?.findViewById<AppCompatTextView>(R.id.loadError_tvRetry)?.apply {
                clickNoRepeat {
                    callback.obtainReloadListener()?.onReload(view)
                }
            }
        }
    }
}
