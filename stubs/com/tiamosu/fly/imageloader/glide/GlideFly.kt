// Stand-in for com.tiamosu.fly (not served by any registry here): access to the Glide singleton.
package com.tiamosu.fly.imageloader.glide

import android.content.Context
import com.bumptech.glide.Glide

object GlideFly {

    fun get(context: Context): Glide = Glide.get(context)
}
