/*
 * Reserves a fixed left margin, draws an icon there on the span's first line, and makes the span's
 * last line at least as tall as that icon. onClick is not part of either span interface, so it
 * runs only when called directly. It then opens the image selector with info as the keyword and
 * passes the result on to callback.
 */
package net.idik.artemis.model.markdown.editable.spans.image.selector

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v7.app.AppCompatActivity
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan
import android.view.View
import net.idik.utils.extensions.getDp

class ImageSelectorSpan(private val drawable: Drawable,
                        private val info: String,
                        private val callback: (String?) -> Unit) : LeadingMarginSpan, LineHeightSpan {

    override fun getLeadingMargin(first: Boolean): Int {
        // Every line gets the same width, first or not: the icon plus PADDING on each side.
        return PADDING + PADDING + ICON_SIZE
    }

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {
        // Wrapped lines skip drawing, so they keep a blank margin.
        if (!first) {
            return
        }
        drawable.setBounds(x + PADDING, top, x + ICON_SIZE + PADDING, top + ICON_SIZE)
        drawable.draw(c)
    }

    // Makes the span's last line at least as tall as the icon
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, istartv: Int, v: Int, fm: Paint.FontMetricsInt) {
        val spanned = text as Spanned
        val spanEnd = spanned.getSpanEnd(this)
        if (end >= spanEnd) {
            // Height so far is v - istartv plus descent - ascent; e.g. ICON_SIZE 54, v - istartv
            // 0, descent 10, ascent -30 gives 40, so descent grows by 14.
            val needAppend = (ICON_SIZE - (v + fm.descent - fm.ascent - istartv))
            if (needAppend > 0) {
                fm.descent += needAppend
            }

            // The same check is run on top and bottom, which bound the line's full extent.
            val needTopAppend = (ICON_SIZE - (v + fm.bottom - fm.top - istartv))
            if (needTopAppend > 0) {
                fm.bottom += needTopAppend
            }
        }
    }

    fun onClick(widget: View) {
        ImageSelectorProxyFragment.select(widget.context as AppCompatActivity, info, callback)
    }

    companion object {
        @JvmStatic
        val PADDING = getDp(12)
        @JvmStatic
        val ICON_SIZE = getDp(18)
    }
}
