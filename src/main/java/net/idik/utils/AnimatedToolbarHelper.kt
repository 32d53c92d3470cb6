/*
 * Shows and hides a view by sliding it up by its own height; with a null view both calls do
 * nothing. Each call cancels the running animation first, and a cancelled hide never runs its end
 * action, so a show during a hide leaves the view visible.
 */
package net.idik.utils

import android.view.View

/**
 * Slides a bar up out of sight and back down.
 */
class AnimatedToolbarHelper<T : View> private constructor(private val view: T?) {

    fun show(animate: Boolean) {
        view ?: return
        view.animate().cancel()
        view.visibility = View.VISIBLE
        if (animate) {
            view.animate().translationY(0f).setDuration(DURATION).start()
        } else {
            view.translationY = 0f
        }
    }

    fun hide(animate: Boolean) {
        view ?: return
        view.animate().cancel()
        if (animate) {
            // The view is set to GONE only when the slide ends, so it stays laid out while it
            // moves. A height of 0 leaves it where it is.
            view.animate().translationY(-view.height.toFloat()).setDuration(DURATION)
                    .withEndAction { view.visibility = View.GONE }.start()
        } else {
            view.translationY = -view.height.toFloat()
            view.visibility = View.GONE
        }
    }

    companion object {
        private const val DURATION = 200L

        fun <T : View> instantiate(view: T?): AnimatedToolbarHelper<T> = AnimatedToolbarHelper(view)
    }
}
