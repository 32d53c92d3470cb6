/*
 * Reports a failed load-more request to the list's load-more handler; with a null handler the
 * failure is dropped.
 */
package net.idik.artemis.editor.selector.image

import io.reactivex.functions.Consumer

import net.idik.lib.slimadapter.ex.loadmore.SlimMoreLoader

internal class LoadMoreErrorConsumer(private val handler: SlimMoreLoader.Handler?) : Consumer<Throwable> {

    /**
     * Only the load-more handler is told about the failure.
     */
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
        handler?.error()
    }

}
