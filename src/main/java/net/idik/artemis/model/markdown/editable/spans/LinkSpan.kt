package net.idik.artemis.model.markdown.editable.spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Underlined text in the theme's link colour; a click hands the link to the resolver.
 */
class LinkSpan(private val theme: SpannableTheme,
               private val link: String,
               private val resolver: Resolver) : ClickableSpan() {

    interface Resolver {
        fun resolve(view: View?, link: String)
    }

    override fun onClick(widget: View) {
        resolver.resolve(widget, link)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
        ds.color = theme.linkColor
    }
}
