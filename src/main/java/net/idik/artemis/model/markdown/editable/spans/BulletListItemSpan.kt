package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Indents a list item and draws its bullet beside the item's first line: a filled circle at the
 * top level (1, or 0), a hollow circle at level 2 and a filled square deeper.
 */
class BulletListItemSpan(private val theme: SpannableTheme, private val level: Int) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = theme.listItemIndent

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
        // Only the line holding the item's start gets a bullet, not its wrapped or nested lines.
        val spanStart = (text as? Spanned)?.getSpanStart(this) ?: start
        if (spanStart < start || spanStart >= end) {
            return
        }

        val style = p.style
        val color = p.color
        val strokeWidth = p.strokeWidth

        val radius = theme.bulletWidth / 2f
        val cx = x + dir * theme.listItemIndent / 2f
        val cy = baseline + (p.ascent() + p.descent()) / 2f
        p.color = theme.listItemColor
        when {
            level <= 1 -> {
                p.style = Paint.Style.FILL
                c.drawCircle(cx, cy, radius, p)
            }
            level == 2 -> {
                p.style = Paint.Style.STROKE
                p.strokeWidth = Math.max(1f, radius / 3f)
                c.drawCircle(cx, cy, radius, p)
            }
            else -> {
                p.style = Paint.Style.FILL
                c.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, p)
            }
        }

        p.style = style
        p.color = color
        p.strokeWidth = strokeWidth
    }
}
