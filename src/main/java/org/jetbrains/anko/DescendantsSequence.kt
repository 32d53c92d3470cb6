/*
 * Yields every view below a ViewGroup root, but never the root itself, and yields nothing for a
 * non-ViewGroup root.
 */
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

// Sequence over all descendant views of a view.
internal class DescendantsSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        if (view !is ViewGroup) return listOf<View>().iterator()
        return DescendantsIterator(view)
    }

    private class DescendantsIterator(view: View) : Iterator<View> {

        /**
         * A stack of child sequences. A returned group's children are pushed and visited only once
         * the current sibling sequence runs dry, taking the last pushed first.
         */
        private val pending = arrayListOf(view.childrenSequence())
        private var current = pending.removeLast().iterator()

        override fun next() = nextView()
        override fun hasNext(): Boolean {
            if (!current.hasNext() && pending.isNotEmpty()) {
                current = pending.removeLast().iterator()
            }
            return current.hasNext()
        }

        fun nextView(): View {
            // Calling hasNext here may swap in the next pending sequence, so it must come before
            // current.next().
            if (!hasNext()) throw NoSuchElementException()
            val view = current.next()
            if (view is ViewGroup && view.childCount > 0) {
                pending += view.childrenSequence()
            }
            return view
        }
    }
}
