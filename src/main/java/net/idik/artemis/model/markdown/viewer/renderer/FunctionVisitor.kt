/*
 * Adapts a Kotlin function to flexmark's Visitor: visit passes each node it is given straight to
 * the function.
 */
package net.idik.artemis.model.markdown.viewer.renderer

import com.vladsch.flexmark.ast.Node
import com.vladsch.flexmark.ast.Visitor

internal class FunctionVisitor(private val function: (Node) -> Unit) : Visitor {
    override fun visit(node: Node) {
        function(node)
    }
}
