/*
 * Numbered list items: every line of the item is indented by the theme's list indent. Only the
 * line where the span starts draws the number string, in the list colour, right-aligned before a
 * quarter-indent gap. The paint's style and colour are restored afterwards, so the text drawn next
 * keeps its own settings.
 */
package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Indents a list item and draws its number, aligned to the end of the margin, beside the item's
 * first line.
 */
class OrderedListItemSpan(private val theme: SpannableTheme, private val number: String) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = theme.listItemIndent

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
        val spanStart = (text as? Spanned)?.getSpanStart(this) ?: start
        if (spanStart < start || spanStart >= end) {
            return
        }

        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = theme.listItemColor

        val width = p.measureText(number)
        val gap = theme.listItemIndent / 4f
        val left = if (dir > 0) {
            // Example: with indent 72, gap 18, width 20 and x 0, the number starts at 34. A number
            // wider than 54 starts at x and runs into the text.
            Math.max(x.toFloat(), x + theme.listItemIndent - gap - width)
        } else {
            Math.min(x - width, x - theme.listItemIndent + gap)
        }
        c.drawText(number, left, baseline.toFloat(), p)

        p.style = style
        p.color = color
    }
}
