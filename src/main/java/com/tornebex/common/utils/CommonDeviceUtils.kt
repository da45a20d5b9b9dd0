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
        // The cached id wins; the file on external storage is only used to restore or mirror it.
        val deviceIdTmp = CommonCacheUtils.deviceId
        if (!deviceIdTmp.isNullOrBlank()) {
            val deviceId = getDeviceIdBySd()
            LogUtils.iTag("tiamosu", "deviceIdBySd:$deviceId")
            // Missing file: mirror the cached id to it so it can be recovered after the cache is
            // cleared.
            if (deviceId.isNullOrBlank()) {
                saveDeviceId(deviceIdTmp)
            } else if (deviceId != deviceIdTmp) {
                updateDeviceId(deviceId)
            }
        } else {
            val deviceId = getDeviceIdBySd()
            // Fallback order is file, then DeviceUtils unique id; the id is cached before being
            // written to the file.
            val deviceId2 = if (deviceId.isNullOrBlank()) DeviceUtils.getUniqueDeviceId() else deviceId
            // Without any id nothing is stored, so getDeviceId may then return an empty string.
            if (deviceId2 == null) return
            updateDeviceId(deviceId2)
            saveDeviceId(deviceId2)
        }
    }

    /**
     * 获取设备id
     */
    fun getDeviceId(isCreateNew: Boolean = false): String {
        val deviceIdTmp = CommonCacheUtils.deviceId
        if (!deviceIdTmp.isNullOrBlank()) {
            return deviceIdTmp
        }
        // isCreateNew picks a fresh random id instead of the file or hardware id.
        if (isCreateNew) {
            createNewDeviceId()
        } else {
            initDeviceId()
        }
        return CommonCacheUtils.deviceId ?: ""
    }

    /**
     * 创建设备id
     */
    private fun createNewDeviceId() {
        val uuid = UUID.randomUUID()
        val str = uuid.toString()
        // 去掉“-”符号
        val deviceId = str.replace("-", "")
        CommonCacheUtils.deviceId = deviceId
    }

    private fun updateDeviceId(deviceId: String) {
        CommonCacheUtils.deviceId = deviceId
    }

    private fun getDeviceIdBySd(): String? {
        val deviceFile = getDeviceFile() ?: return null
        // The file content is returned as read, without trimming.
        val deviceId = FileIOUtils.readFile2String(deviceFile)
        return deviceId
    }

    private fun saveDeviceId(deviceId: String): Boolean {
        val deviceFile = getDeviceFile() ?: return false
        val isWriteSuc = FileIOUtils.writeFileFromString(deviceFile, deviceId)
        LogUtils.iTag("tiamosu", "设备标识码文件保存${if (isWriteSuc) "成功" else "失败"}~")
        return isWriteSuc
    }

    private fun getDeviceFile(): File? {
        var sdCard: String? = null
        // Only below API 29 and with storage permission is a file path produced; otherwise null
        // and the id lives only in the cache.
        val isQ = Build.VERSION.SDK_INT >= 29
        if (!isQ && PermissionHelper.isGranted(*Permission.Group.STORAGE)) {
            sdCard = SDCardUtils.getSDCardPathByEnvironment()
            // Falls back to the app's external files dir when the SD card path is empty.
            if (sdCard.isNullOrBlank()) {
                sdCard = Utils.getApp().getExternalFilesDir(null)?.absolutePath
            }
            // Creates the directory so the later write has a parent to write into.
            val crop = FileUtils.createDir(File(sdCard, DEVICE_FILE_DIR))
            val cropFile = File(crop, DEVICE_FILE_NAME)
            LogUtils.iTag("tiamosu", "z=============:${cropFile.absolutePath}")
            return cropFile
        }
        return null
    }
}
