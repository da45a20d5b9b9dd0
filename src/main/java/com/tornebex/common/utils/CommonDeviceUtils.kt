/*
 * Keeps one device id in step between the key-value cache and a hidden file on shared storage, and
 * when the cache is empty the id is taken back from that file. The file is used only below Android
 * Q and only with storage permission granted; otherwise getDeviceFile returns null and the id
 * lives only in the cache. getDeviceId is the entry point: it returns the cached id, or fills the
 * cache first through initDeviceId or createNewDeviceId.
 */
package com.tornebex.common.utils

import android.os.Build
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.Utils
import com.hjq.permissions.Permission
import com.tiamosu.fly.utils.FileUtils
import java.io.File
import java.util.UUID

object CommonDeviceUtils {
    private const val DEVICE_FILE_DIR = "devices"
    private const val DEVICE_FILE_NAME = ".device"

    /**
     * 初始化设备id
     */
    fun initDeviceId() {
        val cachedDeviceId = CommonCacheUtils.deviceId
        // With a cached id, the file wins: a blank or unreadable file is rewritten from the cache,
        // and a different id in the file replaces the cached one.
        if (!cachedDeviceId.isNullOrBlank()) {
            val deviceId = getDeviceIdBySd()
            LogUtils.iTag("tiamosu", "deviceIdBySd:$deviceId")
            if (deviceId.isNullOrBlank()) {
                saveDeviceId(cachedDeviceId)
            } else if (deviceId != cachedDeviceId) {
                updateDeviceId(deviceId)
            }
        } else {
            val deviceId = getDeviceIdBySd()
            // With no cached id, the id in the file is reused if there is one, and otherwise
            // DeviceUtils makes one; the result is then written to both the cache and the file.
            val newDeviceId = if (deviceId.isNullOrBlank()) DeviceUtils.getUniqueDeviceId() else deviceId
            if (newDeviceId == null) return
            updateDeviceId(newDeviceId)
            saveDeviceId(newDeviceId)
        }
    }

    /**
     * 获取设备id
     */
    fun getDeviceId(isCreateNew: Boolean = false): String {
        val cachedDeviceId = CommonCacheUtils.deviceId
        if (!cachedDeviceId.isNullOrBlank()) {
            return cachedDeviceId
        }
        // A random UUID with its hyphens removed is 32 hex characters, and it goes only to the
        // cache, never to the device file.
        if (isCreateNew) {
            createNewDeviceId()
        } else {
            initDeviceId()
        }
        // Empty string when initDeviceId stored nothing.
        return CommonCacheUtils.deviceId ?: ""
    }

    /**
     * 创建设备id
     */
    private fun createNewDeviceId() {
        // 去掉“-”符号
        val deviceId = UUID.randomUUID().toString().replace("-", "")
        CommonCacheUtils.deviceId = deviceId
    }

    private fun updateDeviceId(deviceId: String) {
        CommonCacheUtils.deviceId = deviceId
    }

    private fun getDeviceIdBySd(): String? {
        val deviceFile = getDeviceFile() ?: return null
        return FileIOUtils.readFile2String(deviceFile)
    }

    private fun saveDeviceId(deviceId: String): Boolean {
        val deviceFile = getDeviceFile() ?: return false
        val isWriteSuc = FileIOUtils.writeFileFromString(deviceFile, deviceId)
        LogUtils.iTag("tiamosu", "设备标识码文件保存${if (isWriteSuc) "成功" else "失败"}~")
        return isWriteSuc
    }

    private fun getDeviceFile(): File? {
        var sdCard: String? = null
        val isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        // The file path is the SD card root, or the app's external files dir when that root is
        // blank, followed by devices/.device.
        if (!isQ && PermissionHelper.isGranted(*Permission.Group.STORAGE)) {
            sdCard = SDCardUtils.getSDCardPathByEnvironment()
            if (sdCard.isNullOrBlank()) {
                sdCard = Utils.getApp().getExternalFilesDir(null)?.absolutePath
            }
            val deviceDir = FileUtils.createDir(File(sdCard, DEVICE_FILE_DIR))
            val deviceFile = File(deviceDir, DEVICE_FILE_NAME)
            LogUtils.iTag("tiamosu", "z=============:${deviceFile.absolutePath}")
            return deviceFile
        }
        return null
    }
}
