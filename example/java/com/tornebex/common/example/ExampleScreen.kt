/*
 * Runs the example launch page as a Robolectric test and prints the visible view tree, one line
 * per view. It then tries to draw the content root into target/example-screen.png. Native graphics
 * mode is set on the class because the drawing step renders real pixels into the bitmap.
 */
package com.tornebex.common.example

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the example app and its launch page under Robolectric, prints what the screen shows and
 * writes target/example-screen.png. Run by the README's start command (not part of the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleScreen {

    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so onCreate and initView
        // have run before the tree is read.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)
        println("Screen of ${activity.javaClass.simpleName} in ${activity.application.javaClass.simpleName}:")
        dump(root, 0)
        // Any failure is printed, not thrown. Examples are createBitmap rejecting a zero width or
        // height, or the target directory not existing.
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            val file = File("target/example-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: ${file.absolutePath}")
        }.onFailure { println("PNG not written: $it") }
    }

    /**
     * Prints lines such as `  TextView #title 320x48 "Hello" (selected)`, indented two spaces per
     * depth. A GONE view and its whole subtree are skipped; INVISIBLE views are still printed and
     * descended into.
     */
    private fun dump(view: View, depth: Int) {
        if (view.visibility == View.GONE) return
        // An id with no resource entry makes getResourceEntryName throw; runCatching turns that
        // into a line with no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Only one state is shown, and invisible takes precedence over selected.
        val state = if (view.visibility == View.INVISIBLE) " (invisible)" else if (view.isSelected) " (selected)" else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
            " ${view.width}x${view.height}" + text + state)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
