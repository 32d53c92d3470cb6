/*
 * Turns Markdown source into styled text for a TextView. A flexmark parser set up with the tables,
 * strikethrough and strikethrough/subscript extensions parses the source. SpannableRenderer then
 * converts the parsed document into a CharSequence using a SpannableConfiguration, which is
 * created from a context when none is given. Every setMarkdown and markdown overload ends in the
 * configuration-taking markdown. setText installs the result by unscheduling drawables and table
 * rows, enabling link taps, setting the text, and then scheduling both again.
 */
package net.idik.artemis.model.markdown.editable

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.options.MutableDataHolder
import com.vladsch.flexmark.util.options.MutableDataSet
import net.idik.artemis.model.markdown.viewer.renderer.SpannableRenderer

class ViewerMarkdownEngine(val context: Context) {

    private val dataHolder: MutableDataHolder
    private val parser: Parser


    init {
        // set extensions for flexmark-java
        dataHolder = MutableDataSet()
                .set(Parser.EXTENSIONS, listOf(
                        TablesExtension.create(),
                        StrikethroughExtension.create(),
                        StrikethroughSubscriptExtension.create()
                ))

        parser = Parser.builder(dataHolder).build()
    }

    /**
     * The configuration is built from the view's context, but the renderer still receives the
     * engine's own context.
     */
    fun setMarkdown(view: TextView, markdown: String) {
        SpannableConfiguration.create(view.context)
                .let {
                    setMarkdown(view, it, markdown)
                }
    }
    fun setMarkdown(view: TextView, configuration: SpannableConfiguration, markdown: String) {
        markdown(configuration, markdown)
                .let {
                    setText(view, it)
                }
    }
    fun setText(view: TextView, text: CharSequence) {
        // Unscheduling runs while the old text is still in the view, and scheduling runs only
        // after the new text is set, so each call sees the intended text.
        unscheduleDrawables(view)
        unscheduleTableRows(view)
        // make sure we can handle links
        view.movementMethod = LinkMovementMethod.getInstance()
        view.text = text
        // apply to image, html table row spans
        scheduleDrawables(view)
        scheduleTableRows(view)
    }

    /**
     * The context parameter is used only to build the configuration. The renderer in the overload
     * below uses the engine's context property.
     */
    fun markdown(context: Context, markdown: String): CharSequence {
        return SpannableConfiguration.create(context)
                .let {
                    markdown(it, markdown)
                }
    }

    /**
     * Every call parses the whole source again and creates a new renderer, so no document or
     * renderer state is shared between calls.
     */
    fun markdown(configuration: SpannableConfiguration, markdown: String): CharSequence  {
        val document = parser.parse(markdown)
        val renderer = SpannableRenderer(context, configuration)
        return renderer.render(document)
    }


    /**
     * These four methods only forward the view to DrawableScheduler or TableRowScheduler. setText
     * pairs them around each text change.
     */
    fun scheduleDrawables(view: TextView) {
        DrawableScheduler.schedule(view)
    }

    fun unscheduleDrawables(view: TextView) {
        DrawableScheduler.unschedule(view)
    }

    fun scheduleTableRows(view: TextView) {
        TableRowScheduler.schedule(view)
    }

    fun unscheduleTableRows(view: TextView) {
        TableRowScheduler.unschedule(view)
    }
}
