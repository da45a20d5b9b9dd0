// Stand-in for Tencent's MMKV: the real one is served, but its native library loads on no JVM
// here. This one keeps the default store's values in memory and writes them, on every change, to
// rootDir/mmkv.default (a java.util.Properties file: each value tagged with its type, Parcelables
// marshalled with android.os.Parcel and kept as base64), so they survive a new instance or process.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.util.Base64
import java.util.Properties

class MMKV private constructor(private val file: File) {

    private val values = Properties()

    init {
        if (file.isFile) {
            file.inputStream().use { values.load(it) }
        }
    }

    fun encode(key: String, value: String?): Boolean {
        return if (value == null) {
            removeValueForKey(key)
            true
        } else {
            put(key, STRING + value)
        }
    }

    fun encode(key: String, value: Int): Boolean = put(key, INT + value)

    fun encode(key: String, value: Long): Boolean = put(key, LONG + value)

    fun encode(key: String, value: Boolean): Boolean = put(key, BOOL + value)

    /**
     * A null [value] removes the key.
     */
    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) {
            removeValueForKey(key)
            return true
        }
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            return put(key, PARCELABLE + Base64.getEncoder().encodeToString(parcel.marshall()))
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Null when the key is missing or holds another type.
     */
    fun decodeString(key: String): String? = get(key, STRING)

    fun decodeInt(key: String, defaultValue: Int = 0): Int {
        return get(key, INT)?.toIntOrNull() ?: defaultValue
    }

    fun decodeLong(key: String, defaultValue: Long = 0L): Long {
        return get(key, LONG)?.toLongOrNull() ?: defaultValue
    }

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean {
        return get(key, BOOL)?.toBooleanStrictOrNull() ?: defaultValue
    }

    /**
     * Null when the key is missing, holds another type, or cannot be read back as a [clazz].
     */
    fun <T : Parcelable> decodeParcelable(key: String, clazz: Class<T>): T? {
        val encoded = get(key, PARCELABLE) ?: return null
        val bytes = runCatching { Base64.getDecoder().decode(encoded) }.getOrNull() ?: return null
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("DEPRECATION")
            val value = parcel.readParcelable<Parcelable>(clazz.classLoader)
            if (clazz.isInstance(value)) clazz.cast(value) else null
        } catch (e: RuntimeException) {
            null
        } finally {
            parcel.recycle()
        }
    }

    private fun removeValueForKey(key: String) {
        synchronized(this) {
            if (values.remove(key) != null) save()
        }
    }

    private fun put(key: String, tagged: String): Boolean {
        synchronized(this) {
            values.setProperty(key, tagged)
            return save()
        }
    }

    private fun get(key: String, tag: String): String? {
        synchronized(this) {
            val tagged = values.getProperty(key) ?: return null
            return if (tagged.startsWith(tag)) tagged.substring(tag.length) else null
        }
    }

    /**
     * Writes a temporary file next to [file] and renames it over [file], so a crash mid-write
     * leaves the previous contents. Called with the lock held.
     */
    private fun save(): Boolean {
        return try {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.outputStream().use { values.store(it, null) }
            tmp.renameTo(file) || (file.delete() && tmp.renameTo(file))
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Would load the native library in the real MMKV; the stand-in needs none and never calls it.
     */
    fun interface LibLoader {
        fun loadLibrary(libName: String)
    }

    companion object {
        private const val STRING = "s:"
        private const val INT = "i:"
        private const val LONG = "l:"
        private const val BOOL = "b:"
        private const val PARCELABLE = "p:"
        private const val DEFAULT_FILE = "mmkv.default"

        private var defaultInstance: MMKV? = null

        /**
         * Sets the folder the store lives in and (re)loads the default store from it.
         */
        @JvmStatic
        fun initialize(context: Context, rootDir: String, loader: LibLoader?) {
            // This stub ignores [loader], loads no native library and returns nothing, while MMKV
            // loads its library through the loader and returns the root folder.
            synchronized(this) {
                defaultInstance = MMKV(File(rootDir, DEFAULT_FILE))
            }
        }

        /**
         * The store loaded by [initialize]; throws if initialize was not called.
         */
        @JvmStatic
        fun defaultMMKV(): MMKV {
            synchronized(this) {
                return defaultInstance
                    ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            }
        }
    }
}
