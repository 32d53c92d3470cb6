package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan

/**
 * Smaller monospace text. Inline code gets the code background behind its characters; a
 * multiline block is indented and gets the background across the whole width of its lines.
 */
class CodeSpan(private val theme: SpannableTheme, private val multiline: Boolean) : MetricAffectingSpan(), LeadingMarginSpan, LineBackgroundSpan {

    override fun updateMeasureState(p: TextPaint) = apply(p)

    override fun updateDrawState(tp: TextPaint) {
        apply(tp)
        if (!multiline) {
            tp.bgColor = theme.codeBackgroundColor
        }
    }

    private fun apply(paint: TextPaint) {
        // Keeps bold or italic from enclosing spans.
        paint.typeface = Typeface.create(Typeface.MONOSPACE, paint.typeface?.style ?: Typeface.NORMAL)
        paint.textSize *= theme.codeTextSizeMultiplier
    }

    override fun getLeadingMargin(first: Boolean): Int = if (multiline) theme.codeBlockMargin else 0

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
        // The margin is painted by drawBackground, which spans the full line.
    }

    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lnum: Int) {
        if (!multiline) {
            return
        }
        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = theme.codeBackgroundColor
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), p)
        p.style = style
        p.color = color
    }
}
