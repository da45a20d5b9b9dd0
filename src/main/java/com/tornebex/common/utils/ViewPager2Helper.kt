package com.tornebex.common.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

class ViewPager2Helper(private val viewPager2: ViewPager2) {
    private var previousValue = 0

    fun setCurrentItem(item: Int, duration: Long = 0) {
        val currentItem = viewPager2.currentItem
        if (item == currentItem) {
            return
        }

        // currentItem is read before posting, so the drag distance is measured from the page shown
        // at call time. The width is read later, when the posted block runs.
        viewPager2.post {
            val pagePxWidth = viewPager2.width
            // For example, with a width of 1080 px, going from item 1 to item 3 gives 2160 px.
            // Going back gives a negative distance.
            val pxToDrag = pagePxWidth * (item - currentItem)
            previousValue = 0
            val animator: ValueAnimator = ValueAnimator.ofInt(0, pxToDrag)
            animator.interpolator = AccelerateDecelerateInterpolator()
            // A duration of zero or less becomes 1 ms, so even an instant jump still goes through
            // the fake drag.
            animator.duration = if (duration <= 0L) 1L else duration
            animator.addUpdateListener {
                val currentValue = it.animatedValue as? Int ?: 0
                // Each frame drags only by the change since the last frame, so the per-frame steps
                // add up to pxToDrag.
                val currentPxToDrag = (currentValue - previousValue).toFloat()
                viewPager2.fakeDragBy(-currentPxToDrag)
                previousValue = currentValue
            }
            animator.addListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    viewPager2.beginFakeDrag()
                }

                override fun onAnimationEnd(animation: Animator) {
                    viewPager2.endFakeDrag()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

            })
            animator.start()
        }
    }
}
