/*
 * Checks CommonActivity start-up behaviour through ExampleActivity, which acts as the launch page,
 * and PlainPageActivity, which acts as an ordinary page. The launch page applies the status bar,
 * records the version name and clears the Glide caches once per version. An ordinary page does
 * none of that. An ordinary page created from saved state relaunches the app instead of
 * initialising. A launcher intent reaching a non-root task finishes the activity at once. The
 * remaining checks cover status-bar overrides, the 375-wide resource scaling, and toasts that skip
 * blank text.
 */
package com.tornebex.common.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tornebex.common.app.CommonConfig
import com.tornebex.common.app.appGlideLog
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.example.ExampleActivity
import com.tornebex.common.utils.CommonCacheUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Records the relaunch call instead of acting on it, and keeps what onCreateInit returned.
 */
class PlainPageActivity : CommonActivity() {
    var relaunched = false
    var initDone: Boolean? = null

    override fun relaunchApp() {
        relaunched = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDone = onCreateInit(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class CommonActivityTest {

    @After
    fun tearDown() = Glide.tearDown()

    /**
     * The task-root flag is set before create, because the launch-page checks read it during
     * onCreate.
     */
    private fun launch(intent: Intent? = null, root: Boolean = true) =
        Robolectric.buildActivity(ExampleActivity::class.java, intent)
            .also { shadowOf(it.get()).setIsTaskRoot(root) }.create().get()

    private fun plainPage() = Robolectric.buildActivity(PlainPageActivity::class.java).setup().get()

    @Test
    fun launchPageClearsCachesOncePerVersionAndAppliesStatusBar() {
        val glideLog = appGlideLog(RuntimeEnvironment.getApplication())
        // An ordinary page leaves the stored version name alone.
        CommonCacheUtils.lastVersionName = "0.9"
        plainPage()
        assertEquals("0.9", CommonCacheUtils.lastVersionName)
        CommonStore.immersionBarParams = null
        assertFalse(launch().isFinishing)
        assertNotNull(CommonStore.immersionBarParams)
        assertEquals(CommonConfig.versionName, CommonCacheUtils.lastVersionName)
        launch()
        // Only the first launch of the new version cleared the caches; the second launch found the
        // version already stored.
        assertEquals(listOf("clear"), glideLog)
    }

    @Test
    fun restoredStateRelaunchesAndDuplicateLauncherEntryFinishes() {
        val restored = Robolectric.buildActivity(PlainPageActivity::class.java).create(Bundle()).get()
        // A restore from a saved Bundle with no live activity relaunches the app and skips
        // initialisation.
        assertTrue(restored.relaunched && restored.initDone == false)
        val rotated = Robolectric.buildActivity(PlainPageActivity::class.java).setup().recreate().get()
        // Recreation on the same controller initialises normally, with no relaunch.
        assertTrue(!rotated.relaunched && rotated.initDone == true)
        CommonCacheUtils.lastVersionName = "0.9"
        val main = Intent(Intent.ACTION_MAIN)
        // A launcher intent in a task where this activity is not the root finishes at once, before
        // the version is recorded.
        assertTrue(launch(Intent(main).addCategory(Intent.CATEGORY_LAUNCHER), root = false).isFinishing)
        assertEquals("0.9", CommonCacheUtils.lastVersionName)
        // ACTION_MAIN without the launcher category goes ahead even when not the task root.
        assertFalse(launch(main, root = false).isFinishing)
    }

    @Test
    fun statusBarBlockRunsAfterTheDefaults() {
        val page = plainPage()
        assertFalse(CommonStore.immersionBarParams!!.statusBarDarkFont)
        // The block runs after the defaults, so it overrides the default light font.
        page.statusBarConfig { it.statusBarDarkFont(true) }
        assertTrue(CommonStore.immersionBarParams!!.statusBarDarkFont)
    }

    @Test
    fun resourcesFollowA375WideDesign() {
        val metrics = plainPage().resources.displayMetrics
        // 375 pt spans the full screen width, to within one pixel.
        assertEquals(metrics.widthPixels.toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 375f, metrics), 1f)
    }

    @Test
    fun showToastShowsTextButNotBlank() {
        val page = plainPage()
        page.showToast("Saved")
        page.showToast(" ")
        shadowOf(Looper.getMainLooper()).idle()
        // The blank message was skipped, so exactly one toast was shown.
        assertEquals(1, ShadowToast.shownToastCount())
        val view = ShadowToast.getLatestToast().view!!
        assertEquals("Saved", view.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
