/*
 * Slides a FloatingActionButton down out of view when a vertical nested scroll consumes a downward
 * step larger than the touch slop, and brings it back on a matching upward step. CoordinatorLayout
 * first asks onStartNestedScroll whether to follow a scroll, then calls onNestedScroll for each
 * step. The exit animation's listener keeps mIsAnimatingOut set while it runs, so a second hide
 * does not start in the meantime.
 */
package net.idik.utils.widget

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration

class ScrollAwareFABBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<FloatingActionButton>() {
    companion object {
        private val INTERPOLATOR = FastOutSlowInInterpolator()
    }

    private var mIsAnimatingOut = false
    private val touchSlop: Int

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout, child: FloatingActionButton,
            directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Follows vertical scrolls, and any scroll at all while the button is not visible.
        return child.visibility != View.VISIBLE || axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: FloatingActionButton,
                                target: View, dxConsumed: Int, dyConsumed: Int,
                                dxUnconsumed: Int, dyUnconsumed: Int,
                                type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type)

        // The test uses only the current step's dyConsumed; with a touchSlop of 8, a step of 12
        // hides the button, a step of -12 shows it, and steps from -8 to 8 do nothing.
        if (dyConsumed > touchSlop && !mIsAnimatingOut && child.visibility == View.VISIBLE) {
            animateOut(child)
        } else if (dyConsumed < -touchSlop && child.visibility != View.VISIBLE) {
            animateIn(child)
        }
    }

    private fun animateOut(button: FloatingActionButton) {
        ViewCompat.animate(button).translationY(500f).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) {
                        mIsAnimatingOut = true
                    }

                    override fun onAnimationEnd(view: View) {
                        mIsAnimatingOut = false
                        view.visibility = View.INVISIBLE
                    }

                    // On cancel, only the flag is cleared and visibility stays VISIBLE, so a later
                    // downward step can start the exit again.
                    override fun onAnimationCancel(view: View) {
                        mIsAnimatingOut = false
                    }
                }).start()
    }

    private fun animateIn(button: FloatingActionButton) {
        // Visibility is set first so the button is drawn while it slides back to its laid-out
        // position. The listener is cleared so the exit listener does not run and set the button
        // INVISIBLE when this animation ends.
        button.visibility = View.VISIBLE
        ViewCompat.animate(button).translationY(0f).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(null).start()
    }
}
