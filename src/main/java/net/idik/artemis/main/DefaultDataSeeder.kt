package net.idik.artemis.main

import io.reactivex.Single
import io.reactivex.functions.Function
import io.requery.Persistable
import io.requery.reactivex.KotlinReactiveEntityStore
import net.idik.artemis.R
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.utils.extensions.resString

class DefaultDataSeeder(private val store: KotlinReactiveEntityStore<Persistable>,
                        private val activity: MainActivity) : Function<Int, Single<*>> {
    /**
     * channelCount is the number of non-deleted channels from the count query.
     */
    override fun apply(channelCount: Int): Single<*> {
        return if (channelCount == 0) {
            // no channels yet, create the default channels & articles
            store.withTransaction {
                val welcomeChannel = Channel()
                // Each channel is inserted before the articles that reference it, so every article
                // points at a channel already written in this transaction.
                insert(welcomeChannel)
                val welcomeArticle = Article().apply {
                    channel = welcomeChannel
                }
                var stream = activity.resources.openRawResource(R.raw.welcome)
                // Each resource is read in a single read call into a buffer sized by available().
                var bytes = ByteArray(stream.available())
                stream.read(bytes)
                // String(bytes) decodes with the platform default charset.
                welcomeArticle.content = String(bytes)
                stream.close()
                insert(welcomeArticle)
                val tutorialArticle = Article().apply {
                    channel = welcomeChannel
                }
                stream = activity.resources.openRawResource(R.raw.tutorial)
                bytes = ByteArray(stream.available())
                stream.read(bytes)
                tutorialArticle.content = String(bytes)
                stream.close()
                insert(tutorialArticle)
                val todoChannel = Channel().apply {
                    name = resString(R.string.channel_todo_default_name)
                }
                insert(todoChannel)
                val todoArticle = Article().apply {
                    channel = todoChannel
                }
                stream = activity.resources.openRawResource(R.raw.demo_todo)
                bytes = ByteArray(stream.available())
                stream.read(bytes)
                todoArticle.content = String(bytes)
                stream.close()
                insert(todoArticle)
            }
        } else {
            // A non-zero count skips seeding, but this still emits one value so the downstream
            // flatMap runs the channel query.
            Single.just(true)
        }
    }

}
