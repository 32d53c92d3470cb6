/*
 * Walks a flexmark Markdown syntax tree and renders it into a SpannableBuilder by appending text
 * and attaching Android spans. Most handlers record the builder length, visit the node's children
 * so their text is appended, then call applySpan to cover everything from the recorded start to
 * the current end. Block handlers call ensureNewline and append padding newlines so that blocks
 * are separated. Table rendering is spread over several handlers that share mutable fields: cells
 * fill tableCells first, then the enclosing row turns them into one TableRowSpan and clears the
 * list.
 */
package net.idik.artemis.model.markdown.viewer.renderer

import android.text.Spanned
import android.text.style.StrikethroughSpan
import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.Code
import com.vladsch.flexmark.ast.Emphasis
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.Node
import com.vladsch.flexmark.ast.NodeVisitor
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ast.ThematicBreak
import com.vladsch.flexmark.ast.VisitHandler
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableBody
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.ext.tables.TableRow
import java.util.ArrayDeque
import java.util.Deque
import net.idik.artemis.model.markdown.editable.SpannableBuilder
import net.idik.artemis.model.markdown.editable.SpannableConfiguration
import net.idik.artemis.model.markdown.editable.spans.AsyncDrawable
import net.idik.artemis.model.markdown.editable.spans.AsyncDrawableSpan
import net.idik.artemis.model.markdown.editable.spans.BlockQuoteSpan
import net.idik.artemis.model.markdown.editable.spans.BulletListItemSpan
import net.idik.artemis.model.markdown.editable.spans.CodeSpan
import net.idik.artemis.model.markdown.editable.spans.EmphasisSpan
import net.idik.artemis.model.markdown.editable.spans.HeadingSpan
import net.idik.artemis.model.markdown.editable.spans.LinkSpan
import net.idik.artemis.model.markdown.editable.spans.OrderedListItemSpan
import net.idik.artemis.model.markdown.editable.spans.StrongEmphasisSpan
import net.idik.artemis.model.markdown.editable.spans.TableRowSpan
import net.idik.artemis.model.markdown.editable.spans.ThematicBreakSpan

/**
 * All fields keep their values between calls to visit, so a reused instance starts the next tree
 * with whatever depth, listDepth and table state the previous one left.
 */
class SpannableMarkdownVisitor(
    private val configuration: SpannableConfiguration,
    private val builder: SpannableBuilder
) {

    private val stack: Deque<Any> = ArrayDeque<Any>(2)
    /**
     * Incremented by both block quotes and list items; visitBlockQuote reads it to decide where to
     * put extra blank lines.
     */
    private var depth: Int = 0
    /**
     * Counts only list nesting; visitListItem passes listDepth - 1 to BulletListItemSpan, so a
     * top-level bullet gets 0.
     */
    private var listDepth: Int = 0
    /**
     * Filled by visitTableCell and consumed by visitTableRow, which sets it back to null after
     * building the row.
     */
    private var tableCells: MutableList<TableRowSpan.Cell>? = null
    /**
     * Set by each cell, so the last cell visited in a row decides whether that row is treated as a
     * header.
     */
    private var header: Boolean = false
    /**
     * Counts body rows for alternating row styling; header rows set it to 0 and visitTableBody
     * resets it when the table ends.
     */
    private var rowIndex: Int = 0
    /**
     * Each handler is a member-function reference, so dispatch goes to the matching visit method
     * by node class.
     */
    private val nodeVisitor by lazy {
        NodeVisitor(
            VisitHandler(Text::class.java, FunctionVisitor(::appendText)),
            VisitHandler(Heading::class.java, FunctionVisitor(::visitHeading)),
            VisitHandler(BlockQuote::class.java, FunctionVisitor(::visitBlockQuote)),
            VisitHandler(ThematicBreak::class.java, FunctionVisitor(::visitThematicBreak)),
            VisitHandler(Emphasis::class.java, FunctionVisitor(::visitEmphasis)),
            VisitHandler(Code::class.java, FunctionVisitor(::visitCode)),
            VisitHandler(FencedCodeBlock::class.java, FunctionVisitor(::visitFencedCodeBlock)),
            VisitHandler(StrongEmphasis::class.java, FunctionVisitor(::visitStrongEmphasis)),
            VisitHandler(OrderedListItem::class.java, FunctionVisitor(::visitListItem)),
            VisitHandler(BulletListItem::class.java, FunctionVisitor(::visitListItem)),
            VisitHandler(SoftLineBreak::class.java, FunctionVisitor(::visitSoftLineBreak)),
            VisitHandler(Link::class.java, FunctionVisitor(::visitLink)),
            VisitHandler(Strikethrough::class.java, FunctionVisitor(::visitStrikethrough)),
            VisitHandler(TableRow::class.java, FunctionVisitor(::visitTableRow)),
            VisitHandler(TableBody::class.java, FunctionVisitor(::visitTableBody)),
            VisitHandler(TableBlock::class.java, FunctionVisitor(::visitTableBlock)),
            VisitHandler(Image::class.java, FunctionVisitor(::visitImage)),
            VisitHandler(TableCell::class.java, FunctionVisitor(::visitTableCell))
        )
    }

    /**
     * Entry point: hand it the root node and it appends the whole rendered tree to builder.
     */
    fun visit(node: Node) = nodeVisitor.visit(node)

    private fun appendText(text: Text) {
        builder.append(text.chars)
    }

    private fun visitStrongEmphasis(emphasis: StrongEmphasis) {
        val length = builder.length()
        nodeVisitor.visitChildren(emphasis)
        applySpan(length, StrongEmphasisSpan())
    }

    private fun visitEmphasis(emphasis: Emphasis) {
        val length = builder.length()
        nodeVisitor.visitChildren(emphasis)
        applySpan(length, EmphasisSpan())
    }

    private fun visitBlockQuote(quote: BlockQuote) {
        ensureNewline()
        // A nested quote first gets a blank line, which separates it from the text of the
        // enclosing quote.
        if (depth != 0) builder.append('\n')
        val length = builder.length()
        depth++
        nodeVisitor.visitChildren(quote)
        // The span is applied before depth is decremented, so the check below sees the depth
        // outside this quote; only the outermost quote adds a trailing blank line.
        applySpan(length, BlockQuoteSpan(configuration.theme()))
        depth--
        ensureNewline()
        if (depth == 0) builder.append('\n')
    }

    private fun visitCode(code: Code) {
        val length = builder.length()
        // Non-breaking spaces pad both sides, so the span covers the code text plus two extra
        // characters.
        builder.append('\u00A0')
        builder.append(code.text)
        builder.append('\u00A0')
        applySpan(length, CodeSpan(configuration.theme(), false))
    }

    private fun visitFencedCodeBlock(block: FencedCodeBlock) {
        ensureNewline()
        val length = builder.length()
        builder.append('\u00A0').append('\n') // Add preceding spacing for block
        // The fence's info string and the raw content are passed to the highlighter, and its
        // result is appended in place of the code text.
        builder.append(configuration.syntaxHighlight().highlight(block.info.toString(), block.contentChars.toString()))
        builder.append('\u00A0').append('\n') // Add tailing spacing for block
        applySpan(length, CodeSpan(configuration.theme(), true))
        ensureNewline()
        builder.append('\n') // Extra padding to separate code-block to subsequent block
    }

    private fun visitListItem(item: ListItem) {
        val length = builder.length()
        depth++
        listDepth++
        val parent = item.parent
        if (parent is OrderedList) {
            val startNumber = parent.startNumber
            nodeVisitor.visitChildren(item)
            applySpan(length, OrderedListItemSpan(configuration.theme(), "$startNumber.\u00A0"))
            // This mutates the AST: for a list starting at 3 the items are labelled "3.", "4.",
            // and so on, and visiting the same tree again would continue from the last number.
            parent.startNumber++
        } else {
            nodeVisitor.visitChildren(item)
            applySpan(length, BulletListItemSpan(configuration.theme(), listDepth - 1))
        }
        depth--
        listDepth--

        ensureNewline()
    }

    private fun visitThematicBreak(tb: ThematicBreak) {
        ensureNewline()
        val length = builder.length()
        // One space gives the break span a character to cover.
        builder.append(' ')
        applySpan(length, ThematicBreakSpan(configuration.theme()))
        ensureNewline()
        builder.append('\n') // Extra padding to separate hr to subsequent block
    }

    private fun visitHeading(heading: Heading) {
        ensureNewline()
        val length = builder.length()
        nodeVisitor.visitChildren(heading)
        applySpan(length, HeadingSpan(configuration.theme(), heading.level))
        ensureNewline()
        builder.append('\n') // Extra padding to separate header to subsequent block
    }

    private fun visitSoftLineBreak(slb: SoftLineBreak) {
        // A soft line break is rendered as a single space, so the lines of a paragraph join into
        // one line.
        builder.append(' ')
    }

    private fun visitStrikethrough(strikethrough: Strikethrough) {
        val length = builder.length()
        nodeVisitor.visitChildren(strikethrough)
        applySpan(length, StrikethroughSpan())
    }

    private fun visitTableBody(body: TableBody) {
        nodeVisitor.visitChildren(body)
        // Reset here so the striping of the next table starts again at 0.
        rowIndex = 0
        ensureNewline()
        builder.append('\n') // Extra padding to separate table to subsequent block
    }
  
    private fun visitTableRow(row: TableRow) {
        val length = builder.length()
        nodeVisitor.visitChildren(row)
        // A row whose cells added nothing to tableCells is skipped entirely.
        tableCells?.let {
            // A single space gives the row span a character to attach to, since the cells' own
            // text is passed to the span rather than left in the builder.
            builder.append(' ')
            // The last flag is true for odd rowIndex values, so body rows 0, 1, 2 get false, true,
            // false.
            applySpan(length, TableRowSpan(configuration.theme(), it, header, rowIndex % 2 == 1).also {
                rowIndex = if (!header) { rowIndex + 1 } else { 0 } // header = true implies this is TableHead
            })
            ensureNewline()
            // Cleared so the next row's cells start a new list.
            tableCells = null
        }
    }

    private fun visitTableBlock(block: TableBlock) {
        nodeVisitor.visitChildren(block)
    }

    private fun visitTableCell(cell: TableCell) {
        // The cell's children are rendered, then builder.removeFromEnd(length) is called and its
        // result is stored as the cell content together with the alignment index.
        val length = builder.length()
        nodeVisitor.visitChildren(cell)
        (tableCells ?: ArrayList<TableRowSpan.Cell>(2).also { tableCells = it })
            .add(TableRowSpan.Cell(alignmentIndex(cell.alignment), builder.removeFromEnd(length)))
        header = cell.isHeader()
    }

    private fun visitImage(image: Image) {
        val length = builder.length()
        nodeVisitor.visitChildren(image)
        // An image with no alt text would otherwise give a zero-length span, so an object
        // replacement character is inserted.
        if (length == builder.length()) builder.append('\uFFFC') // Ensure at least one character is inserted
        // True when the image is the direct child of a link, and passed to the span.
        val inLink = image.parent is Link
        // The URL goes through the configured processor before it is handed to the loader.
        val destination = configuration
            .urlProcessor()
            .process(image.url.toString())
        applySpan(length, AsyncDrawableSpan(
            configuration.theme(),
            AsyncDrawable(destination, configuration.asyncDrawableLoader()),
            0,
            inLink
        ))
    }

    private fun visitLink(link: Link) {
        val length = builder.length()
        nodeVisitor.visitChildren(link)
        // The link's children are rendered first, then the processed URL and the link resolver are
        // attached to that text.
        val destination = configuration
            .urlProcessor()
            .process(link.url.toString())
        applySpan(
            length,
            LinkSpan(
                configuration.theme(),
                destination,
                configuration.linkResolver()
            )
        )
    }

    /**
     * The span always ends at the current builder length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted later at either edge outside the span.
     */
    private fun applySpan(start: Int, span: Any) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun ensureNewline() {
        // Adds a newline only if the builder is not empty and does not already end with one, so a
        // document never starts with a blank line and calls to this never stack newlines.
        if (builder.length() > 0 && '\n' != builder.lastChar()) {
            builder.append('\n')
        }
    }

    /**
     * Maps a cell's alignment to a numeric index: CENTER gives 1, RIGHT gives 2, and LEFT or null
     * gives 0.
     */
    private fun alignmentIndex(alignment: TableCell.Alignment?) =
        when (alignment) {
            TableCell.Alignment.CENTER -> 1
            TableCell.Alignment.RIGHT -> 2
            else -> 0
        }
}
