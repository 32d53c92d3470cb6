/*
 * Checks, under Robolectric, how the editable markdown engine attached to an EditText turns typed
 * markdown into spans. Every test writes text through type(), which swaps the whole content in one
 * edit, and then reads spans back ordered by their start, so each assertion compares an ordered
 * list. rendered() keeps only the project's own span classes plus StrikethroughSpan, drops every
 * other span on the text, and prints each kept span as its class name and range. The last test
 * advances the main looper by hand to pin down when a deletion is rendered.
 */
package net.idik.artemis.model.markdown

import android.os.Looper
import android.text.TextPaint
import android.text.style.StrikethroughSpan
import android.widget.EditText
import net.idik.artemis.model.markdown.editable.EditableMarkdownEngine
import net.idik.artemis.model.markdown.editable.spans.BulletListItemSpan
import net.idik.artemis.model.markdown.editable.spans.CodeSpan
import net.idik.artemis.model.markdown.editable.spans.HeadingSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditableRenderTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own editor with the engine
     * already attached.
     */
    private val editor = EditText(RuntimeEnvironment.getApplication()).also { EditableMarkdownEngine.attach(it) }

    /**
     * Replaces the range 0..length of the existing Editable in a single edit, so the attached
     * engine renders from that change and nothing typed earlier is left behind.
     */
    private fun type(markdown: String) = editor.text.replace(0, editor.length(), markdown)

    /**
     * sortedBy is stable, so spans that start at the same offset keep the order getSpans returned
     * them in.
     */
    private inline fun <reified T> spans() = editor.text.getSpans(0, editor.length(), T::class.java).sortedBy { editor.text.getSpanStart(it) }

    /** The render's spans, as class name and range. */
    private fun rendered() = spans<Any>().filter { it.javaClass.name.startsWith("net.idik") || it is StrikethroughSpan }
            .map { "${it.javaClass.simpleName} ${editor.text.getSpanStart(it)}-${editor.text.getSpanEnd(it)}" }

    @Test
    fun eachNodeGetsItsSpanReplacingThePreviousOnes() {
        // Each sample must give exactly one span over its whole length, so a span left over from
        // the previous sample would show up as a second entry. For example, the fence sample is
        // 3+1+1+1+3 = 9 characters, so 0-9, and the table is 3+1+5+1+3 = 13, so 0-13.
        mapOf("# H" to "HeadingSpan 0-3", "> q" to "BlockQuoteSpan 0-3", "*e*" to "EmphasisSpan 0-3",
                "**s**" to "StrongEmphasisSpan 0-5", "`c`" to "CodeSpan 0-3", "```\nc\n```" to "CodeSpan 0-9",
                "1. o" to "OrderedListItemSpan 0-4", "* b" to "BulletListItemSpan 0-3", "[l](u)" to "LinkSpan 0-6",
                "~~s~~" to "StrikethroughSpan 0-5", "~s~" to "SubScriptSpan 0-3", "|a|\n|---|\n|1|" to "TableSpan 0-13",
                "![a](u)" to "ImageSelectorSpan 0-7"
        ).forEach { (markdown, span) ->
            type(markdown)
            assertEquals(markdown, listOf(span), rendered())
        }
        // The inline code span starts at 0 and so comes first in the list, ahead of the fenced
        // block.
        type("`c`\n\n```\nc\n```")
        // Only the fenced block is indented as multiline code.
        assertEquals(listOf(true, false), spans<CodeSpan>().map { it.getLeadingMargin(true) == 0 })
    }

    @Test
    fun headingsScaleByLevelAndListItemsCarryTheirDepth() {
        type("# a\n\n## b")
        // Each heading span measures a fresh paint whose size starts at 10: a level-1 heading
        // doubles it to 20 and a level-2 heading makes it 15.
        assertEquals(listOf(20f, 15f), spans<HeadingSpan>().map { span -> TextPaint().apply { textSize = 10f; span.updateMeasureState(this) }.textSize })
        // The bullet indented eight spaces under the ordered item reads level 3, and "* d" goes
        // back to level 1. The ordered item counts toward depth even though only bullet spans are
        // checked, and the level is read by reflection.
        type("* a\n    1. b\n        * c\n* d")
        assertEquals(listOf(1, 3, 1), spans<BulletListItemSpan>().map { ReflectionHelpers.getField<Int>(it, "level") })
    }

    @Test
    fun deletingRendersAfter70Milliseconds() {
        type("**b**")
        // Deleting the last asterisk leaves "**b*", which is 4 characters long.
        editor.text.delete(4, 5)
        // At 69 ms the old strong span is still there, only shrunk with the text to 0-4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(69))
        assertEquals(listOf("StrongEmphasisSpan 0-4"), rendered())
        // At the 70th millisecond the text is rendered again: "**b*" now parses as a plain "*"
        // followed by the emphasis "*b*", which covers 1-4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("EmphasisSpan 1-4"), rendered())
    }
}
