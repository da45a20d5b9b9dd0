/*
 * View binding for view_title_bar_layout. Both inflate overloads end in bind, which casts the root
 * to LinearLayout and resolves the seven child ids into typed fields. Callers get either a
 * complete binding or an immediate exception when the layout and these fields disagree.
 */
package com.tornebex.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.tornebex.common.R

/**
 * Binding of layout `view_title_bar_layout`, written the way view binding generates it.
 */
class ViewTitleBarLayoutBinding private constructor(
    val root: LinearLayout,
    val titleBarFlTitleBar: FrameLayout,
    val titleBarIvLeft: AppCompatImageView,
    val titleBarIvRight: AppCompatImageView,
    val titleBarTvRight: AppCompatTextView,
    val titleBarTvTitle: AppCompatTextView,
    val titleBarViewLineBot: View,
    val titleBarViewStatusBar: View
) {

    companion object {

        /**
         * Passing a null parent means the inflated root carries no layout params until someone
         * adds it to a view group.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ViewTitleBarLayoutBinding =
            inflate(inflater, null, false)

        /**
         * The view is not attached during inflation, so the root view itself is returned and then
         * bound; attaching is done afterwards by hand.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewTitleBarLayoutBinding {
            // Inflated against parent so the root's XML layout params are kept.
            val root = inflater.inflate(R.layout.view_title_bar_layout, parent, false)
            if (attachToParent) {
                // The safe call makes attachToParent a no-op when parent is null.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * Throws NullPointerException naming the id when a view is missing from [rootView].
         */
        @JvmStatic
        fun bind(rootView: View): ViewTitleBarLayoutBinding {
            // A root that is not a LinearLayout throws ClassCastException; the children are then
            // required in constructor order, and the first missing one stops the lookup.
            return ViewTitleBarLayoutBinding(
                rootView as LinearLayout,
                rootView.require(R.id.titleBarFlTitleBar),
                rootView.require(R.id.titleBarIvLeft),
                rootView.require(R.id.titleBarIvRight),
                rootView.require(R.id.titleBarTvRight),
                rootView.require(R.id.titleBarTvTitle),
                rootView.require(R.id.titleBarViewLineBot),
                rootView.require(R.id.titleBarViewStatusBar)
            )
        }

        /**
         * The NullPointerException message names the missing id by resource name. A wrong view
         * class under the id throws ClassCastException instead.
         */
        private fun <T : View> View.require(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
    }
}
