/*
 * Holds the pixel sizes and ARGB colours that the editor spans draw with. create builds one from
 * the display density and the context's theme attributes, and falls back to fixed colours when an
 * attribute is missing. The values are fixed once it is built, so a different theme needs a new
 * instance.
 */
package net.idik.artemis.model.markdown.editable.spans

import android.content.Context
import android.graphics.Color
import android.support.v7.appcompat.R
import net.idik.utils.extensions.attrColor

/**
 * Sizes (px) and colours the Markdown spans draw with, read from a context's theme.
 */
class SpannableTheme(
        val headingTextSizeMultipliers: FloatArray,
        val blockQuoteMargin: Int,
        val blockQuoteWidth: Int,
        val blockQuoteColor: Int,
        val codeBackgroundColor: Int,
        val codeTextSizeMultiplier: Float,
        val codeBlockMargin: Int,
        val listItemIndent: Int,
        val listItemColor: Int,
        val bulletWidth: Int,
        val linkColor: Int,
        val scriptTextSizeMultiplier: Float,
        val tableBorderColor: Int,
        val tableBorderWidth: Int) {

    companion object {

        fun create(context: Context): SpannableTheme {
            val density = context.resources.displayMetrics.density
            // Rounds to the nearest pixel and never returns less than 1, so thin borders stay
            // visible. For example, 4 dp at density 2.625 is 10.5 + 0.5, which gives 11 px.
            fun dp(value: Int) = Math.max(1, (value * density + 0.5f).toInt())

            val accentColor = attrColor(R.attr.colorAccent, context, Color.rgb(0x21, 0x96, 0xF3))
            val textColor = attrColor(android.R.attr.textColorPrimary, context, Color.BLACK)
            val secondaryTextColor = attrColor(android.R.attr.textColorSecondary, context, Color.GRAY)

            // HeadingSpan indexes the heading multipliers by level minus one, so the six entries
            // cover levels 1 to 6.
            return SpannableTheme(
                    headingTextSizeMultipliers = floatArrayOf(2f, 1.5f, 1.17f, 1f, .83f, .67f),
                    blockQuoteMargin = dp(24),
                    blockQuoteWidth = dp(4),
                    blockQuoteColor = withAlpha(secondaryTextColor, 0x66),
                    codeBackgroundColor = withAlpha(textColor, 0x14),
                    codeTextSizeMultiplier = .87f,
                    codeBlockMargin = dp(8),
                    listItemIndent = dp(24),
                    listItemColor = accentColor,
                    bulletWidth = dp(6),
                    linkColor = accentColor,
                    scriptTextSizeMultiplier = .75f,
                    tableBorderColor = withAlpha(textColor, 0x4D),
                    tableBorderWidth = dp(1))
        }

        /**
         * Replaces the alpha byte and keeps the RGB bits. For example, black with alpha 0x66
         * becomes 0x66000000, about 40% opaque.
         */
        private fun withAlpha(color: Int, alpha: Int) = (color and 0x00FFFFFF) or (alpha shl 24)
    }
}
