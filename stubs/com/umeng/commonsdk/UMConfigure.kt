// Stand-in for Umeng's UMConfigure, which no registry here serves (an analytics service). It sends
// nothing anywhere: init only keeps the app key and channel for the local log, and getOaid answers
// with an id derived from the device.
package com.umeng.commonsdk

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.util.UUID

object UMConfigure {

    const val DEVICE_TYPE_PHONE = 1

    internal const val TAG = "UMConfigure"

    /**
     * Whether the stand-in writes its calls to logcat.
     */
    @Volatile
    internal var isLogEnabled = false
        private set

    private var appKey: String? = null
    private var channel: String? = null

    /**
     * Kept in memory for when the device has no ANDROID_ID.
     */
    private val fallbackOaid by lazy { UUID.randomUUID().toString() }

    /**
     * context and pushSecret are ignored in this stub, while Umeng's own init starts its SDK.
     */
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        log("init appKey=$appKey channel=$channel deviceType=$deviceType")
    }

    fun setLogEnabled(enabled: Boolean) {
        isLogEnabled = enabled
    }

    /**
     * Calls [listener] once, on the calling thread, with a UUID derived from the device's
     * ANDROID_ID (a random one kept for this process when there is none).
     */
    fun getOaid(context: Context, listener: OnGetOaidListener) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val oaid = if (androidId.isNullOrBlank()) {
            fallbackOaid
        } else {
            UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        }
        listener.onGetOaid(oaid)
    }

    internal fun log(message: String) {
        if (isLogEnabled) Log.d(TAG, message)
    }

    fun interface OnGetOaidListener {
        fun onGetOaid(oaid: String?)
    }
}
