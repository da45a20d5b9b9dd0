// Stand-in for Umeng's DeviceConfig, which no registry here serves. It reads the identifiers
// straight from the device.
package com.umeng.commonsdk.statistics.common

import android.content.Context
import android.provider.Settings
import java.net.NetworkInterface

object DeviceConfig {

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    fun getDeviceIdForGeneral(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    /**
     * The MAC address of the wlan0 interface as "aa:bb:cc:dd:ee:ff", or "" when it cannot be read
     * (newer Android versions hide it from apps).
     */
    fun getMac(context: Context): String {
        return runCatching {
            val address = NetworkInterface.getByName("wlan0")?.hardwareAddress
            address?.joinToString(":") { "%02x".format(it) }
        }.getOrNull().orEmpty()
    }
}
