/*
 * Reads device state: whether the GPS provider is on, the IMEI when READ_PHONE_STATE is granted,
 * and whether the OS brand reports "harmony". Each check falls back to false or an empty string
 * instead of returning null.
 */
package com.tornebex.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.location.LocationManager
import com.blankj.utilcode.util.PhoneUtils
import com.tiamosu.fly.utils.FlyRuntime
import java.util.Locale

object TelephoneUtils {

    /**
     * 判断定位服务是否开启
     */
    fun isGPSEnabled(): Boolean {
        return FlyRuntime.getLocationManager()?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    /**
     * 获取Imei
     */
    @SuppressLint("MissingPermission")
    fun getIMEI(): String {
        var deviceId = ""
        if (PermissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            deviceId = PhoneUtils.getIMEI() ?: ""
        }

        return deviceId
    }

    fun isHarmonyOs(): Boolean {
        return try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            // The static method is called by reflection. A missing class or method throws, the
            // catch handles it, and the check returns false.
            val osBrand = buildExClass?.getMethod("getOsBrand")?.invoke(buildExClass) ?: ""
            "harmony" == osBrand.toString().lowercase(Locale.getDefault())
        } catch (x: Throwable) {
            false
        }
    }
}
