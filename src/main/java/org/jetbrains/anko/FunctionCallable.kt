/*
 * Wraps a no-argument function as a Callable whose call returns the function's result.
 */
package org.jetbrains.anko

import java.util.concurrent.Callable

internal class FunctionCallable(private val function: () -> Any?) : Callable<Any?> {
    override fun call() = function()
}
