package com.tornebex.common.utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * MMKV 读写封装（默认实例）；未存过的 Int/Long 读出 0
 */
object MmkvHelper {

    // Looked up on each call, so a store initialized again (a restarted app) is the one used.
    private val mmkv: MMKV get() = MMKV.defaultMMKV()

    /**
     * Null when the key was never stored.
     */
    fun getString(key: String): String? = mmkv.decodeString(key)

    fun putString(key: String, value: String?) {
        mmkv.encode(key, value)
    }

    /**
     * A stored 0 and a key never stored read the same.
     */
    fun getLong(key: String): Long = mmkv.decodeLong(key, 0L)

    fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    /**
     * A stored 0 and a key never stored read the same.
     */
    fun getInt(key: String): Int = mmkv.decodeInt(key, 0)

    fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    /**
     * default is returned only when the key was never stored.
     */
    fun getBool(key: String, default: Boolean): Boolean = mmkv.decodeBool(key, default)

    fun putBool(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    /**
     * Null when the key was never stored.
     */
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? =
        mmkv.decodeParcelable(key, clazz)

    fun putParcelable(key: String, value: Parcelable) {
        mmkv.encode(key, value)
    }
}
