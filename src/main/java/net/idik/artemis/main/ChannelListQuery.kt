/*
 * Turns any upstream value into a live query of the channels whose deleted flag is false, so it
 * can be plugged into a flatMap chain. The incoming value is ignored.
 */
package net.idik.artemis.main

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.requery.Persistable
import io.requery.reactivex.KotlinReactiveEntityStore
import io.requery.reactivex.ReactiveResult
import net.idik.artemis.data.model.session.Channel

class ChannelListQuery(private val store: KotlinReactiveEntityStore<Persistable>) : Function<Any, Observable<ReactiveResult<Channel>>> {
    override fun apply(t: Any): Observable<ReactiveResult<Channel>> {
        // observableResult emits the current result and emits again when the store reports Channel
        // changes. This is what keeps the main screen's channel list current.
        return store.select(Channel::class).where(Channel.DELETED.eq(false)).get().observableResult()
    }
}
