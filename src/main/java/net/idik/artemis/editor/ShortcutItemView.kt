/*
 * A text view that sorts its own touches into a click, a downward swipe or an upward swipe,
 * vibrating and calling the matching callback when the finger lifts. The inner touch listener
 * records the down point and, on each move, checks whether the finger is still within the touch
 * slop. It decides the gesture on up.
 */
package net.idik.artemis.editor

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import net.idik.utils.VibrateUtils

class ShortcutItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0

) : TextView(context, attrs, defStyleAttr) {

    var outerOnClickListener: View.OnClickListener? = null

    init {
        setOnTouchListener(ShortcutTouchListener())
    }

    var onTouchUpListener: ((view: View) -> Unit)? = null
    var onTouchDownListener: ((view: View) -> Unit)? = null

    /**
     * The listener is stored rather than passed to super, so clicks reach it only through the
     * touch listener's performClick.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        outerOnClickListener = l
    }

    /**
     * Treats a short touch as a click and a mostly vertical swipe beyond the touch slop
     * as a swipe down or up.
     */
    private inner class ShortcutTouchListener() : View.OnTouchListener {
        private var downX: Int = 0
        private var downY: Int = 0
        private var parentDisallowed: Boolean = false

        /**
         * The slop is compared squared against dx²+dy², which avoids a square root.
         */
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var isClick = true

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            view?.apply {
                event?.run {
                    when (action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_DOWN -> {
                            view.isPressed = true
                            isClick = true
                            parentDisallowed = false
                            downX = x.toInt()
                            downY = y.toInt()
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            // A cancel clears the pressed state but fires no callback. The next
                            // down resets isClick.
                            view.isPressed = false
                        }
                        MotionEvent.ACTION_UP -> {
                            view.isPressed = false
                            if (isClick) {
                                performClick(view)
                            } else {
                                val dx = x - downX
                                val dy = y - downY
                                // Example with slop 8: a down at (10,10) and an up at (12,30) give
                                // dx=2 and dy=20. Since 400 > 4 and 400 > 64 with dy positive
                                // (screen y grows downward), this calls notifyTouchDown.
                                if (dy * dy > dx * dx && dy * dy > touchSlop * touchSlop) {
                                    if (dy > 0) {
                                        notifyTouchDown(view)
                                    } else {
                                        notifyTouchUp(view)
                                    }
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = x - downX
                            val dy = y - downY
                            // This is recomputed on every move, so a finger that drifts out and
                            // comes back inside the slop still counts as a click.
                            isClick = touchSlop * touchSlop > dx * dx + dy * dy
                            // Once the motion is mostly vertical and past the slop, the parent is
                            // told to stop intercepting, at most once per gesture.
                            if (!parentDisallowed && dy * dy > dx * dx && dy * dy > touchSlop * touchSlop) {
                                parentDisallowed = true
                                parent.requestDisallowInterceptTouchEvent(true)
                            }
                        }
                    }
                    // Returning true, including for ACTION_DOWN, keeps the later move and up
                    // events coming to this listener.
                    return@onTouch true
                }
            }
            // Reached only when view or event is null.
            return false
        }

        private fun performClick(view: View) {
            VibrateUtils.vibrate(context, 40)
            outerOnClickListener?.onClick(view)
        }

        private fun notifyTouchDown(view: View) {
            VibrateUtils.vibrate(context, 40)
            onTouchDownListener?.invoke(view)
        }

        private fun notifyTouchUp(view: View) {
            VibrateUtils.vibrate(context, 40)
            onTouchUpListener?.invoke(view)
        }
    }
}
