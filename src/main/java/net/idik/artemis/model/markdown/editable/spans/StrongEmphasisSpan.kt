package net.idik.artemis.model.markdown.editable.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class StrongEmphasisSpan : MetricAffectingSpan() {

    override fun updateMeasureState(p: TextPaint) = embolden(p)

    override fun updateDrawState(tp: TextPaint) = embolden(tp)
}

/**
 * The bold face of the paint's typeface; a font without a bold face is emboldened instead.
 */
internal fun embolden(paint: TextPaint) {
    val old = paint.typeface ?: Typeface.DEFAULT
    val typeface = Typeface.create(old, old.style or Typeface.BOLD)
    if (typeface.style and Typeface.BOLD == 0) {
        paint.isFakeBoldText = true
    }
    paint.typeface = typeface
}
