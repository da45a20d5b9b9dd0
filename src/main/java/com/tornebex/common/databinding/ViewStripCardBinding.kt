/*
 * View binding for view_strip_card. inflate builds the layout, optionally adds it to a parent, and
 * always ends in bind. bind looks up the nine child ids into typed fields beside the LinearLayout
 * root. A layout that lacks one of those ids therefore fails when the binding is created, not
 * later at first use.
 */
package com.tornebex.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.tornebex.common.R

/**
 * Binding of layout `view_strip_card`, written the way view binding generates it.
 */
class ViewStripCardBinding private constructor(
    val root: LinearLayout,
    val stripCardIvDesc: AppCompatImageView,
    val stripCardIvDot: AppCompatImageView,
    val stripCardIvLeft: AppCompatImageView,
    val stripCardIvRight: AppCompatImageView,
    val stripCardTvDesc: AppCompatTextView,
    val stripCardTvTitle: AppCompatTextView,
    val stripCardViewBotLine: View,
    val stripCardViewDesc: View,
    val stripCardViewTopLine: View
) {

    companion object {

        /**
         * With no parent, the root gets no layout params from its XML, and nothing is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ViewStripCardBinding =
            inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewStripCardBinding {
            // attachToParent is passed as false and the view is added by hand. This way inflate
            // returns the layout's root rather than the parent, which is what bind must receive.
            val root = inflater.inflate(R.layout.view_strip_card, parent, false)
            if (attachToParent) {
                // With a null parent and attachToParent true, nothing is added and no error is
                // raised.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * Throws NullPointerException naming the id when a view is missing from [rootView].
         */
        @JvmStatic
        fun bind(rootView: View): ViewStripCardBinding {
            // The root must be a LinearLayout; any other type throws ClassCastException before any
            // id is looked up.
            return ViewStripCardBinding(
                rootView as LinearLayout,
                rootView.require(R.id.stripCardIvDesc),
                rootView.require(R.id.stripCardIvDot),
                rootView.require(R.id.stripCardIvLeft),
                rootView.require(R.id.stripCardIvRight),
                rootView.require(R.id.stripCardTvDesc),
                rootView.require(R.id.stripCardTvTitle),
                rootView.require(R.id.stripCardViewBotLine),
                rootView.require(R.id.stripCardViewDesc),
                rootView.require(R.id.stripCardViewTopLine)
            )
        }

        /**
         * T is taken from the constructor parameter being filled. A view of another class under
         * that id fails with ClassCastException rather than this NullPointerException.
         */
        private fun <T : View> View.require(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
    }
}
