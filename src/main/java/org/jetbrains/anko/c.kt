package org.jetbrains.anko

import java.util.concurrent.Callable

internal class c(private val ʻ: () -> Any?) : Callable<Any?> {
    /**
     * Returns the function's result; any exception reaches the caller.
     */
    override fun call() = ʻ()
}
