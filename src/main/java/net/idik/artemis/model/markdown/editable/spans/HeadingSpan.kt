package net.idik.artemis.model.markdown.editable.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Bold text scaled by the theme's multiplier for the level (1..6; others are clamped).
 */
class HeadingSpan(private val theme: SpannableTheme, private val level: Int) : MetricAffectingSpan() {

    override fun updateMeasureState(p: TextPaint) = apply(p)

    override fun updateDrawState(tp: TextPaint) = apply(tp)

    private fun apply(paint: TextPaint) {
        val multipliers = theme.headingTextSizeMultipliers
        paint.textSize *= multipliers[level.coerceIn(1, multipliers.size) - 1]
        embolden(paint)
    }
}
