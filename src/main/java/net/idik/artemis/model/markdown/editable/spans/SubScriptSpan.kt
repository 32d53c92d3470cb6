package net.idik.artemis.model.markdown.editable.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Smaller text moved below the baseline.
 */
class SubScriptSpan(private val theme: SpannableTheme) : MetricAffectingSpan() {

    override fun updateMeasureState(p: TextPaint) = apply(p)

    override fun updateDrawState(tp: TextPaint) = apply(tp)

    private fun apply(paint: TextPaint) {
        // ascent is negative, so this shifts the text down by a third of the full-size ascent.
        paint.baselineShift -= (paint.ascent() / 3).toInt()
        paint.textSize *= theme.scriptTextSizeMultiplier
    }
}
