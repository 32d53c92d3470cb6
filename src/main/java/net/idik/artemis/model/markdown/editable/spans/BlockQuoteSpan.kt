package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

/**
 * Indents the quote and draws a stripe down its leading edge.
 */
class BlockQuoteSpan(private val theme: SpannableTheme) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = theme.blockQuoteMargin

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = theme.blockQuoteColor
        // dir is -1 for right-to-left text, where x is the right edge.
        val edge = x + dir * theme.blockQuoteWidth
        c.drawRect(Math.min(x, edge).toFloat(), top.toFloat(), Math.max(x, edge).toFloat(), bottom.toFloat(), p)
        p.style = style
        p.color = color
    }
}
