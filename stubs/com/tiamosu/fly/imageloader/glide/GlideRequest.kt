// Stand-in for com.tiamosu.fly (not served by any registry here): GlideRequest is Glide's own
// RequestBuilder, and getGlideRequests is the Glide RequestManager for the wrapped ImageView or Context
// (null when Glide refuses it, e.g. for a destroyed activity).
package com.tiamosu.fly.imageloader.glide

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.tiamosu.fly.http.imageloader.ImageContextWrap

typealias GlideRequest<T> = RequestBuilder<T>

val ImageContextWrap.getGlideRequests: RequestManager?
    get() = try {
        when (val source = source) {
            is View -> Glide.with(source)
            is Context -> Glide.with(source)
            else -> null
        }
    } catch (e: IllegalArgumentException) {
        null
    }
