/*
 * Robolectric tests of CommonDeviceUtils.getDeviceId. The id is kept in CommonCacheUtils.deviceId
 * and reused. isCreateNew makes a fresh 32-character lowercase hex id only when none is cached.
 * Below Android 10, with the storage permissions granted, the id is also written to
 * devices/.device and read back from there when the cache is empty.
 */
package com.tornebex.common.utils

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Build
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommonDeviceUtilsTest {

    @Test
    fun deviceIdIsMadeOnceThenCached() {
        val id = CommonDeviceUtils.getDeviceId()
        assertTrue(id.isNotBlank())
        assertEquals(id, CommonCacheUtils.deviceId)
        // When an id is already cached, isCreateNew returns that same id.
        assertEquals(id, CommonDeviceUtils.getDeviceId(isCreateNew = true))
    }

    @Test
    fun createNewMakesAFresh32CharacterId() {
        val first = CommonDeviceUtils.getDeviceId(isCreateNew = true)
        // Clearing the cache lets isCreateNew make a different id, which is then cached.
        CommonCacheUtils.deviceId = null
        val second = CommonDeviceUtils.getDeviceId(isCreateNew = true)
        assertTrue(listOf(first, second).all { it.matches(Regex("[0-9a-f]{32}")) })
        assertNotEquals(first, second)
        assertEquals(second, CommonCacheUtils.deviceId)
    }

    @Test
    fun idIsMirroredToTheFileAndRestoredFromIt() {
        // the file is used below Android 10 with the storage permission
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static and shared, so it is set to 28 by reflection and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val id = CommonDeviceUtils.getDeviceId()
            // The file may be under the external storage root or the app's external files
            // directory, and the test accepts either.
            val file = listOf(Environment.getExternalStorageDirectory(), app.getExternalFilesDir(null))
                .map { File(it, "devices/.device") }.first { it.isFile }
            assertEquals(id, file.readText())
            file.writeText("fromfile")
            // With the cache cleared, the id is read from the file's contents.
            CommonCacheUtils.deviceId = null
            assertEquals("fromfile", CommonDeviceUtils.getDeviceId())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
