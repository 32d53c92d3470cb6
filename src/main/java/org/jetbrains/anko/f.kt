package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

// Sequence over all descendant views of a view.
internal class f(private val ʻ: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        // A plain view yields nothing, and the root itself is never yielded.
        if (ʻ !is ViewGroup) return listOf<View>().iterator()
        return a(ʻ)
    }

    private class a(view: View) : Iterator<View> {

        private val ʻ = arrayListOf(view.childrenSequence())
        /**
         * Holds pending child sequences; popping the last one makes the order mixed, e.g. A(A1),
         * B(B1) gives A, B, B1, A1.
         */
        private var ʼ = ʻ.removeLast().iterator()

        override fun next() = ʻ()
        override fun hasNext(): Boolean {
            if (!ʼ.hasNext() && ʻ.isNotEmpty()) {
                ʼ = ʻ.removeLast().iterator()
            }
            return ʼ.hasNext()
        }

        fun ʻ(): View {
            if (!hasNext()) throw NoSuchElementException()
            val view = ʼ.next()
            // Only non-empty groups are pushed, so a popped sequence always has a next view.
            if (view is ViewGroup && view.childCount > 0) {
                ʻ += view.childrenSequence()
            }
            return view
        }
    }
}
