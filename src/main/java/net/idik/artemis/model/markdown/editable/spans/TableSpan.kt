package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan

/**
 * Monospace text, so the columns of the source line up, boxed in the theme's border: every line
 * of the table gets its side and bottom borders, the first one its top border too.
 */
class TableSpan(private val theme: SpannableTheme) : MetricAffectingSpan(), LineBackgroundSpan {

    override fun updateMeasureState(p: TextPaint) = apply(p)

    override fun updateDrawState(tp: TextPaint) = apply(tp)

    private fun apply(paint: TextPaint) {
        paint.typeface = Typeface.create(Typeface.MONOSPACE, paint.typeface?.style ?: Typeface.NORMAL)
    }

    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lnum: Int) {
        val style = p.style
        val color = p.color
        val strokeWidth = p.strokeWidth

        val half = theme.tableBorderWidth / 2f
        p.style = Paint.Style.STROKE
        p.color = theme.tableBorderColor
        p.strokeWidth = theme.tableBorderWidth.toFloat()

        val l = left + half
        val r = right - half
        val b = bottom - half
        c.drawLine(l, top.toFloat(), l, bottom.toFloat(), p)
        c.drawLine(r, top.toFloat(), r, bottom.toFloat(), p)
        c.drawLine(l, b, r, b, p)
        val spanStart = (text as? Spanned)?.getSpanStart(this) ?: start
        if (spanStart in start until end) {
            c.drawLine(l, top + half, r, top + half, p)
        }

        p.style = style
        p.color = color
        p.strokeWidth = strokeWidth
    }
}
