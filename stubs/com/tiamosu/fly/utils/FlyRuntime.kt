// Stand-in for com.tiamosu.fly (not served by any registry here): system services of the running app.
package com.tiamosu.fly.utils

import android.content.Context
import android.location.LocationManager
import com.blankj.utilcode.util.Utils

object FlyRuntime {

    fun getLocationManager(): LocationManager? =
        Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
}
