// Stand-in for org.jetbrains.anko's runOnUiThread, AnkoLogger and View.childrenSequence.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Marker for classes that log; the app calls none of its logging functions.
 */
interface AnkoLogger

/**
 * Runs f at once on the main thread, else posts it there (MainThread holds the main thread and its
 * handler).
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Thread.currentThread() == MainThread.thread()) f() else MainThread.handler().post { f() }
}

/**
 * The direct children of a ViewGroup in order; a plain view has none.
 */
fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}
