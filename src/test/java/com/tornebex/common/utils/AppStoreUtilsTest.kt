/*
 * Robolectric tests of the app-store helpers. market() installs a fake package with either a
 * system or a user flag. It also registers an activity that handles VIEW intents with the given
 * scheme, so the lookups find it through the shadow package manager. store() reduces
 * getAppStoreIntent to the package the intent targets, or null. resetRom sets the static bean
 * field of RomUtils to null before and after a test changes the manufacturer through ShadowBuild.
 * Started activities and toasts are read back from Robolectric shadows.
 */
package com.tornebex.common.utils

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.blankj.utilcode.util.RomUtils
import com.tornebex.common.R
import com.tornebex.common.example.ExampleActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppStoreUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pm get() = shadowOf(app.packageManager)

    /**
     * By default the app is a system app, its activity is pkg.Details and its filter accepts the
     * market scheme.
     */
    private fun market(pkg: String, system: Boolean = true, cls: String = "$pkg.Details", scheme: String = "market") {
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        val cn = ComponentName(pkg, cls)
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    /**
     * An empty market name and google set to false are the defaults passed through.
     */
    private fun store(market: String = "", google: Boolean = false) =
        getAppStoreIntent(marketPkgName = market, isIncludeGoogle = google)?.`package`

    private fun resetRom() = RomUtils::class.java.getDeclaredField("bean").run {
        isAccessible = true
        set(null, null)
    }

    @Test
    fun jumpFromScreenOpensOwnPageInSystemMarket() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        market("com.huawei.appmarket")
        jumpToAppStore(activity)
        val started = shadowOf(app).nextStartedActivity
        // The intent opens this app's own details page in the installed market.
        assertEquals("market://details?id=com.tornebex.common", started.dataString)
        assertEquals("com.huawei.appmarket", started.`package`)
    }

    @Test
    fun jumpWithoutMarketToastsUnlessOnFailedHandlesIt() {
        var failed = 0
        // With no market installed, onFailed is called once, and no toast appears even though it
        // returns false. Without onFailed, the unable-to-open string is shown as a toast.
        jumpToAppStore(app, onFailed = { failed++; false })
        assertEquals(1, failed)
        assertEquals(null, toastText())
        jumpToAppStore(app)
        assertEquals(app.getString(R.string.common_unable_open_app_market), toastText())
    }

    @Test
    fun intentTargetsAskedGoogleChannelOrSystemMarket() {
        // With no market installed the intent is null.
        assertNull(getAppStoreIntent())
        market("com.android.vending")
        // Google Play is skipped unless isIncludeGoogle is true.
        assertNull(store())
        assertEquals("com.android.vending", store(google = true))
        market("z.store")
        market("user.store", system = false)
        // A market installed by the user is chosen only when asked for by package name. A package
        // that is not installed falls back to a system market.
        assertEquals("z.store", store())
        assertEquals("user.store", store("user.store"))
        assertEquals("z.store", store("missing.store"))
        market("a.store")
        market("com.xiaomi.market")
        // com.xiaomi.market is chosen over z.store and a.store, so the choice is not alphabetical.
        assertEquals("com.xiaomi.market", store())
        assertEquals("market://details?id=x.y", getAppStoreIntent("x.y")!!.dataString)
        // A blank package name falls back to this app's own id.
        assertEquals("market://details?id=com.tornebex.common", getAppStoreIntent(" ")!!.dataString)
    }

    @Test
    fun samsungStoreOpensOwnPageWhenInstalled() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setBrand("samsung")
        resetRom()
        try {
            market("z.store")
            // On a samsung device without the Samsung store, the intent still targets another
            // system market.
            assertEquals("z.store", getAppStoreIntent("x.y")!!.`package`)
            // The Samsung store is installed as a user app with an http-scheme Main activity. The
            // jump is expected to start that activity with an appId query.
            market("com.sec.android.app.samsungapps", false, "com.sec.android.app.samsungapps.Main", "http")
            jumpToAppStore(app)
            val started = shadowOf(app).nextStartedActivity
            assertEquals("com.sec.android.app.samsungapps.Main", started.component!!.className)
            assertEquals("appId=com.tornebex.common", started.data!!.query)
        } finally {
            resetRom()
        }
    }

    @Test
    fun huaweiAndChannelLookups() {
        assertFalse(isExistHwMarket())
        market("z.store")
        // isExistMarketByChannel("") is true once any system market is installed.
        assertTrue(isExistMarketByChannel(""))
        assertFalse(isExistHwMarket())
        // A Huawei market installed by the user still counts for isExistHwMarket.
        market("com.huawei.appmarket", system = false)
        assertTrue(isExistHwMarket())
        assertFalse(isExistMarketByChannel("vivo"))
        // A channel with no known market gives an empty package name.
        assertEquals("", getMarketPkgNameByChannel("unknown"))
        jumpToHwAppStore(app)
        assertEquals("com.huawei.appmarket", shadowOf(app).nextStartedActivity.`package`)
    }

    @Test
    fun isAppSystemReadsSystemFlag() {
        market("sys.store")
        market("user.store", system = false)
        assertTrue(isAppSystem("sys.store"))
        assertFalse(isAppSystem("user.store"))
        // A package that is not installed and an empty name both give false rather than an error.
        assertFalse(isAppSystem("not.installed"))
        assertFalse(isAppSystem(""))
    }
}
