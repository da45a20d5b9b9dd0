/*
 * Checks device helpers under Robolectric: reading the IMEI only with the phone-state permission,
 * GPS state following the location provider, toast text, and how the crash handler filters
 * uncaught exceptions. Tests that change process-wide state put it back in a finally block so
 * later tests start from the usual environment. These are the static SDK level and the default
 * uncaught-exception handler.
 */
package com.tornebex.common.utils

import android.Manifest
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeoutException

/** Text of the latest toast; utilcode's toasts carry it in their own view. */
internal fun toastText(): String? {
    // Toasts are shown through the main looper, so pending messages must run before the latest
    // toast can be read.
    shadowOf(Looper.getMainLooper()).idle()
    // Depth-first search: the view's own text if it is a TextView with non-empty text, otherwise
    // the first such text found among a ViewGroup's children, recursively. Empty text counts as
    // none.
    fun find(v: View?): String? = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
    // Null when no toast was shown at all.
    return ShadowToast.getLatestToast()?.let { find(it.view) }
}

@RunWith(RobolectricTestRunner::class)
class DeviceHelpersTest {
    /**
     * A getter, so each access fetches the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun imeiReadOnlyWithPhoneStatePermission() {
        // utilcode reads the IMEI only below Android 10, and only SDK 35 runs here
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // SDK_INT is static and seen by every later test, so the finally block sets it back to 35.
        try {
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(0, "490154203237518")
            // Without READ_PHONE_STATE the expected answer is an empty string, not null or an
            // exception.
            assertEquals("", TelephoneUtils.getIMEI())
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            assertEquals("490154203237518", TelephoneUtils.getIMEI())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun gpsFollowsProviderAndNoHarmonyOffHuawei() {
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertTrue(TelephoneUtils.isGPSEnabled())
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertFalse(TelephoneUtils.isGPSEnabled())
        // The HarmonyOS check is expected to be false on the Robolectric device.
        assertFalse(TelephoneUtils.isHarmonyOs())
    }

    @Test
    fun toastShowsTextButNothingForBlank() {
        // Blank and null texts must show no toast at all, so toastText still finds nothing after
        // both calls.
        ToastUtils.showShort(" ")
        ToastUtils.showLong(null)
        assertEquals(null, toastText())
        ToastUtils.showLong("Saved")
        assertEquals("Saved", toastText())
    }

    @Test
    fun crashHandlerDropsOnlyFinalizerWatchdogTimeouts() {
        // The default handler is process-wide; saving it lets the finally block restore it for
        // other tests.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val passed = mutableListOf<Throwable>()
        try {
            // A recording handler is installed first, so a CrashHandler.init that chains to the
            // previous handler forwards into passed.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> passed += e }
            CrashHandler.init()
            val handler = Thread.getDefaultUncaughtExceptionHandler()!!
            // Only this thread name paired with a TimeoutException may be dropped. Each of the
            // next two calls changes one half of that pair, and both must reach the previous
            // handler in order.
            val watchdog = Thread(null, null, "FinalizerWatchdogDaemon")
            handler.uncaughtException(watchdog, TimeoutException())
            assertEquals(0, passed.size)
            val crash = IllegalStateException()
            val timeout = TimeoutException()
            handler.uncaughtException(watchdog, crash)
            handler.uncaughtException(Thread("worker"), timeout)
            assertEquals(listOf(crash, timeout), passed)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
