/*
 * Turns a flexmark node tree into styled text. Each render call makes a fresh SpannableBuilder,
 * has a SpannableMarkdownVisitor built with the shared configuration walk from the given node, and
 * returns the builder's text, so separate calls never share output.
 */
package net.idik.artemis.model.markdown.viewer.renderer

import android.content.Context

import com.vladsch.flexmark.ast.Node

import net.idik.artemis.model.markdown.editable.SpannableBuilder
import net.idik.artemis.model.markdown.editable.SpannableConfiguration

class SpannableRenderer(val context: Context, val configuration: SpannableConfiguration) {

    fun render(node: Node): CharSequence {
        val builder = SpannableBuilder()
        SpannableMarkdownVisitor(configuration, builder).visit(node)

        return builder.text()
    }
}
