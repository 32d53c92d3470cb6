package net.idik.artemis.model.markdown.editable.clickable

import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import net.idik.artemis.model.markdown.editable.spans.image.selector.ImageSelectorSpan

/**
 * The editor's movement method: a tap in the icon margin of an image line opens the image
 * selector, a tap on a clickable span clicks it, and everything else moves the cursor as usual.
 */
class ArtemisMovementMethod : ArrowKeyMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout
        if (event.action == MotionEvent.ACTION_UP && layout != null) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())

            val imageSpan = buffer.getSpans(layout.getLineStart(line), layout.getLineEnd(line), ImageSelectorSpan::class.java)
                    .firstOrNull { x < layout.getLineLeft(line) + it.getLeadingMargin(true) }
            if (imageSpan != null) {
                imageSpan.onClick(widget)
                return true
            }

            val clickableSpan = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
            if (clickableSpan != null) {
                clickableSpan.onClick(widget)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {

        private val sInstance by lazy { ArtemisMovementMethod() }

        fun getInstance(): ArtemisMovementMethod = sInstance
    }
}
