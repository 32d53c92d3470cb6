/*
 * Italicises text for both measuring and drawing, so the layout measures the glyphs it later
 * draws. The style bits of the current typeface are kept, so text that is already bold stays bold
 * when made italic.
 */
package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class EmphasisSpan : MetricAffectingSpan() {

    override fun updateMeasureState(p: TextPaint) = apply(p)

    override fun updateDrawState(tp: TextPaint) = apply(tp)

    private fun apply(paint: TextPaint) {
        val old = paint.typeface ?: Typeface.DEFAULT
        val typeface = Typeface.create(old, old.style or Typeface.ITALIC)
        // A font without an italic face is slanted instead.
        if (typeface.style and Typeface.ITALIC == 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }
}
