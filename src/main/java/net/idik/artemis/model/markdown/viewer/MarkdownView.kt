/*
 * A WebView that turns Markdown into a whole HTML page. The flexmark parser and renderer are built
 * once, with the tables and strikethrough extensions, and produce the body. The added style sheets
 * are joined into one style block in the head. Only the sheets present when loadMarkdown is called
 * are used, so add them first.
 */
package net.idik.artemis.model.markdown.viewer

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.options.MutableDataSet
import net.idik.artemis.model.markdown.viewer.css.StyleSheet

/**
 * Shows Markdown as an HTML page styled by the added style sheets, in the order they were added.
 */
class MarkdownView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private val styleSheets = arrayListOf<StyleSheet>()

    private val parser: Parser
    private val renderer: HtmlRenderer

    init {
        val options = MutableDataSet()
                .set(Parser.EXTENSIONS, listOf(
                        TablesExtension.create(),
                        StrikethroughExtension.create()
                ))
        parser = Parser.builder(options).build()
        renderer = HtmlRenderer.builder(options).build()
    }

    fun addStyleSheet(sheet: StyleSheet) {
        styleSheets.add(sheet)
    }

    fun loadMarkdown(markdown: String) {
        val body = renderer.render(parser.parse(markdown))
        // Later sheets come after earlier ones, so for equally specific selectors their
        // declarations win by cascade order.
        val css = styleSheets.joinToString("\n") { it.toCss() }
        val html = "<!DOCTYPE html><html><head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>\n$css\n</style></head><body>\n$body</body></html>"
        // The encoding given here matches the charset meta tag written into the head.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
