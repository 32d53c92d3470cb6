/*
 * Attaches Android styling spans to an Editable by walking a flexmark syntax tree, covering each
 * recognised node's character range so the markdown source shows its formatting in place. The
 * lazily built NodeVisitor maps node classes to handlers. Each handler calls addSpan and then
 * visits the node's children, so nested markup such as emphasis inside a heading gets its own span
 * on top. render first removes the spans recorded by the previous pass and then visits the tree.
 * That record is a single list in the companion object, shared by every instance. Offsets come
 * from node.chars, so the tree must be parsed from the same text the Editable holds.
 */
package net.idik.artemis.model.markdown.editable

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.Code
import com.vladsch.flexmark.ast.Emphasis
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.Node
import com.vladsch.flexmark.ast.NodeVisitor
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.ast.VisitHandler
import com.vladsch.flexmark.ast.Visitor
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough
import com.vladsch.flexmark.ext.gfm.strikethrough.Subscript
import com.vladsch.flexmark.ext.tables.TableBlock
import net.idik.artemis.R
import net.idik.artemis.model.markdown.editable.spans.BlockQuoteSpan
import net.idik.artemis.model.markdown.editable.spans.BulletListItemSpan
import net.idik.artemis.model.markdown.editable.spans.CodeSpan
import net.idik.artemis.model.markdown.editable.spans.EmphasisSpan
import net.idik.artemis.model.markdown.editable.spans.HeadingSpan
import net.idik.artemis.model.markdown.editable.spans.LinkSpan
import net.idik.artemis.model.markdown.editable.spans.OrderedListItemSpan
import net.idik.artemis.model.markdown.editable.spans.SpannableTheme
import net.idik.artemis.model.markdown.editable.spans.StrongEmphasisSpan
import net.idik.artemis.model.markdown.editable.spans.SubScriptSpan
import net.idik.artemis.model.markdown.editable.spans.TableSpan
import net.idik.artemis.model.markdown.editable.spans.image.selector.ImageSelectorSpan

class EditableRender(val context: Context, val editable: Editable) {

    /**
     * Built once per instance and passed to every span constructor that takes a theme, so all
     * spans from one render share the same styling values.
     */
    private val theme = SpannableTheme.create(context)

    /**
     * Declared lazy so the handler lambdas can call nodeVisitor recursively; the property is
     * initialised on the first render call, and by the time a handler runs it already exists.
     */
    private val nodeVisitor: NodeVisitor by lazy {
        NodeVisitor(
            VisitHandler(Heading::class.java, Visitor<Heading> { heading ->
                addSpan(heading, HeadingSpan(theme, heading.level))
                nodeVisitor.visitChildren(heading)
            }),
            VisitHandler(BlockQuote::class.java, Visitor<BlockQuote> { blockQuote ->
                addSpan(blockQuote, BlockQuoteSpan(theme))
                nodeVisitor.visitChildren(blockQuote)
            }),
            VisitHandler(Emphasis::class.java, Visitor<Emphasis> { emphasis ->
                addSpan(emphasis, EmphasisSpan())
                nodeVisitor.visitChildren(emphasis)
            }),
            VisitHandler(Code::class.java, Visitor<Code> { code ->
                addSpan(code, CodeSpan(theme, false))
                nodeVisitor.visitChildren(code)
            }),
            VisitHandler(FencedCodeBlock::class.java, Visitor<FencedCodeBlock> { codeBlock ->
                addSpan(codeBlock, CodeSpan(theme, true))
                nodeVisitor.visitChildren(codeBlock)
            }),
            VisitHandler(StrongEmphasis::class.java, Visitor<StrongEmphasis> { emphasis ->
                addSpan(emphasis, StrongEmphasisSpan())
                nodeVisitor.visitChildren(emphasis)
            }),
            VisitHandler(OrderedListItem::class.java, Visitor<OrderedListItem> { orderedListItem ->
                val orderedList = orderedListItem.parent as OrderedList
                // listDepth rises before the span is made and falls after the children are
                // visited, so the value always reflects how many list items enclose the current
                // one.
                listDepth++
                addSpan(orderedListItem, OrderedListItemSpan(theme, "\u00A0"))
                // This mutates the parent OrderedList node in the tree. A list starting at 1 with
                // three visited items is left with startNumber 4.
                orderedList.startNumber++
                nodeVisitor.visitChildren(orderedListItem)
                listDepth--
            }),
            VisitHandler(BulletListItem::class.java, Visitor<BulletListItem> { bulletListItem ->
                listDepth++
                addSpan(bulletListItem, BulletListItemSpan(theme, listDepth))
                nodeVisitor.visitChildren(bulletListItem)
                listDepth--
            }),
            VisitHandler(SoftLineBreak::class.java, Visitor<SoftLineBreak> { softLineBreak ->
                nodeVisitor.visitChildren(softLineBreak)
            }),
            VisitHandler(Link::class.java, Visitor<Link> { link: Link ->
                addSpan(link, LinkSpan(theme, link.url.toString(), object :LinkSpan.Resolver{
                    override fun resolve(view: View?, link: String) {
                        println(link)
                    }
                }))
                nodeVisitor.visitChildren(link)
            }),
            VisitHandler(Strikethrough::class.java, Visitor<Strikethrough> { strikethrough ->
                addSpan(strikethrough, StrikethroughSpan())
                nodeVisitor.visitChildren(strikethrough)
            }),
            VisitHandler(Subscript::class.java, Visitor<Subscript> { subscript ->
                addSpan(subscript, SubScriptSpan(theme))
                nodeVisitor.visitChildren(subscript)
            }),
            VisitHandler(TableBlock::class.java, Visitor<TableBlock> { tableBlock ->
                addSpan(tableBlock, TableSpan(theme))
                nodeVisitor.visitChildren(tableBlock)
            }),
            VisitHandler(Image::class.java, Visitor<Image> { image ->
                addSpan(image, ImageSelectorSpan(context.resources.getDrawable(R.drawable.icon_image_span), image.text.toString(), callback = {
                    it?.let {
                        // Only a non-null callback value is applied. It replaces the characters
                        // between the image URL's start and end offsets as recorded at parse time.
                        editable.replace(image.url.startOffset, image.url.endOffset, it)
                    }
                }))
                nodeVisitor.visitChildren(image)
            })
        )
    }

    /**
     * Counts the list items that currently enclose the visit position; it returns to 0 after a
     * balanced walk.
     */
    private var listDepth = 0

    private fun addSpan(node: Node, span: Any) {
        // Offsets are positions in the parsed source, so they match the Editable only when both
        // hold the same text.
        val start = node.chars.startOffset
        val end = start + node.chars.length

        // Recording the span lets the next render strip it again before adding fresh ones.
        getSpans().add(span)
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed exactly at either edge of the node falls
        // outside the span.
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun render(node: Node?) {
        // A null node leaves the spans from the previous render in place.
        if (node != null) {
            getSpans().forEach {
                editable.removeSpan(it)
            }
            // Clearing must come after the removal loop, or the spans still on the Editable could
            // no longer be found.
            getSpans().clear()
            nodeVisitor.visit(node)
        }
    }

    /**
     * Living in the companion object, this list is shared by all EditableRender instances, so a
     * render on one instance also clears the record of spans set by another.
     */
    companion object {
        // Spans set by the last render, removed before the next one
        private val spanRegistry = arrayListOf<Any>()

        private fun getSpans(): ArrayList<Any> {
            return spanRegistry
        }
    }
}
