package net.idik.artemis.editor.selector.image

import io.reactivex.functions.Consumer

import net.idik.lib.slimadapter.ex.loadmore.SlimMoreLoader

internal class LoadMoreErrorConsumer<T>(private val handler: SlimMoreLoader.Handler?) : Consumer<T> {

    /**
     * The value is cast to Throwable; only the load-more handler is told about the failure.
     */
    override fun accept(throwable: T) {
        handleError(throwable as Throwable)
    }

    private fun handleError(throwable: Throwable) {
        // With no handler the error is dropped without any notice.
        handler?.error()
    }

}
