/*
 * Robolectric tests for the image extensions. They cover loads into ImageViews with callbacks,
 * options, circle crop and nine-patch caching, the helpers that return a bitmap, drawable, file or
 * gif, and the once-per-version cache clear. They also cover view-to-bitmap and drawable-to-bitmap
 * conversion. Results arrive through the main looper, so each test pumps it until its callbacks
 * have run.
 */
package com.tornebex.common.ext

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.*
import android.os.Looper
import android.view.View
import android.widget.*
import com.bumptech.glide.Glide
import com.tornebex.common.R
import com.tornebex.common.app.CommonConfig
import com.tornebex.common.utils.CommonCacheUtils
import com.tiamosu.fly.http.imageloader.getImgCtxWrap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Advances the paused main looper's clock by ms and runs every task due by then.
 */
fun viewIdle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Polls every 10 ms and fails after 5 s; unlike waitUntil, its check carries no message.
 */
fun viewWaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end)
        viewIdle(0)
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class ImageExtTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Each call replaces the activity content with a fresh 100x100 ImageView and idles once, so
     * the view is laid out and has a size before a load targets it.
     */
    private fun imageView() = ImageView(activity).also {
        activity.setContentView(FrameLayout(activity).apply { addView(it, 100, 100) })
        viewIdle(0)
    }

    /**
     * Writes a fully transparent PNG of the given size into the cache directory, so loads read a
     * real file.
     */
    private fun png(w: Int, h: Int) = File(activity.cacheDir, "view_${w}x$h.png").also {
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", it)
    }

    @Test
    fun screenLoadsAResourceWithItsCallback() {
        val iv = imageView()
        var loaded: Drawable? = null
        iv.loadImage(R.drawable.example_icon_back) { onSuccess { loaded = it } }
        // Waits until the callback has fired and the same drawable is also on the view, because
        // the listener lets Glide still deliver to its target.
        viewWaitUntil { loaded != null && iv.drawable === loaded }
    }

    @Test
    fun fileLoadsKeepOptionsAndCircleCrop() {
        // Sizes are read as each load is delivered: Glide may reuse a bitmap once its request is released.
        val file = png(8, 4)
        val sizes = arrayOfNulls<Pair<Int, Int>>(2)
        fun size(it: Drawable) = (it as BitmapDrawable).bitmap.run { width to height }
        imageView().loadImage(file) { options { override(8, 4) }; onSuccess { sizes[0] = size(it) } }
        imageView().loadCircleImage(file) { options { override(8, 4) }; onSuccess { sizes[1] = size(it) } }
        viewWaitUntil { sizes.all { it != null } }
        // The plain load keeps the overridden 8x4. Circle crop gives a 4x4 square, the smaller
        // side of the 8x4 image.
        assertEquals(listOf(8 to 4, 4 to 4), sizes.toList())
    }

    @Test
    fun ninePatchLoadReusesTheCachedDrawable() {
        val (a, b) = List(2) {
            imageView().apply { loadNinePatchImage(R.drawable.example_tab_normal); viewWaitUntil { drawable != null } }
        }
        // The second view must show the very same Drawable instance as the first.
        assertSame(a.drawable, b.drawable)
    }

    @Test
    fun getHelpersHandOverTheResult() {
        val wrap = getImgCtxWrap(activity)
        val file = png(6, 3)
        val got = mutableListOf<Any>()
        file.getBitmap(wrap) { onSuccess { got += it.width } }
        file.getDrawable(wrap) { onSuccess { got += it } }
        file.getFile(wrap) { onSuccess { got += it.length() > 0 } }
        // The PNG is not a GIF, so only getGif fails. The four expected entries are width 6, a
        // Drawable, true for a non-empty file and "no gif".
        file.getGif(wrap) { onFailed { got += "no gif" } }
        viewWaitUntil { got.size == 4 }
        assertTrue(got.containsAll(listOf(6, true, "no gif")) && got.any { it is Drawable })
    }

    @Test
    fun clearCacheOncePerVersionClearsGlide() {
        val pool = Glide.get(activity).bitmapPool
        val kept = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).also { pool.put(it) }
        // Before clearing, the pool hands back the bitmap that was put in; it is put back so there
        // is something to clear.
        assertSame(kept, pool.get(16, 16, Bitmap.Config.ARGB_8888))
        pool.put(kept)
        CommonCacheUtils.lastVersionName = "old"
        var runs = 0
        // "old" differs from the running version name, so only the first of two calls runs its
        // block, and it stores the current version.
        repeat(2) { clearCache { runs++ } }
        viewIdle(0)
        assertEquals(1 to CommonConfig.versionName, runs to CommonCacheUtils.lastVersionName)
        // After the clear, the pool no longer returns the kept bitmap.
        assertNotSame(kept, pool.get(16, 16, Bitmap.Config.ARGB_8888))
    }

    @Test
    fun bitmapHelpers() {
        val content = LinearLayout(activity).apply { addView(View(activity), 10, 50) }
        // With isExactly false, the height is measured without a bound, so the bitmap is as tall
        // as its content. Here that is 320x50, while the default gives the full 320x470 screen.
        val long = content.view2Bitmap(isExactly = false)!!
        val icon = R.drawable.example_icon_back
        val sizes = listOf(content.view2Bitmap()!!, long, icon.toBitmap(10)!!, icon.toBitmap(10, 12)!!).map { it.width to it.height }
        assertEquals(listOf(320 to 470, 320 to 50, 24 to 24, 10 to 12), sizes)
        val bytes = File(long.toSaveImage("view_test", "shot.png")!!).readBytes()
        // The saved bytes start with FF D8, the JPEG start-of-image marker, although the file name
        // ends in .png.
        assertEquals(0xFF.toByte() to 0xD8.toByte(), bytes[0] to bytes[1])
    }
}
