package net.idik.core.session

import io.requery.Persistable
import io.requery.android.sqlite.DatabaseSource
import io.requery.reactivex.KotlinReactiveEntityStore
import io.requery.sql.KotlinEntityDataStore
import net.idik.artemis.data.model.global.User
import net.idik.artemis.data.db.SessionDatabaseContext
import net.idik.artemis.data.model.session.Models
import net.idik.core.Core
import net.idik.core.io.IO

class Session private constructor(val user: User, val sessionKey: String = user.sessionKey) {
    companion object {
        /**
         * Current Session instance
         */
        var current: Session? = null

        /**
         * Opens a session for the user, closing the current one if it belongs to another user.
         */
        fun open(user: User): Session {
            // Users are compared with equals, so opening for a different user closes the current
            // session first.
            if (current != null && current!!.user != user) {
                current!!.close()
                current = null
            }

            if (current == null) {
                current = Session(user)
                current!!.initialize()
            }
            return current!!
        }

        /**
         * Reuses current only for an equal user. Otherwise it returns a new Session that is not
         * initialized and does not replace current.
         */
        fun with(user: User): Session {
            if (current != null && current!!.user == user) {
                return current!!
            }
            return Session(user)
        }
    }

    private var source: DatabaseSource? = null

    val db: KotlinReactiveEntityStore<Persistable> by lazy {
        // The database name is sessionKey, so each key gets its own database at schema version 1.
        val source = DatabaseSource(SessionDatabaseContext(this, Core.instance.applicationContext), Models.SESSION, sessionKey, 1);
        this.source = source
        source.setLoggingEnabled(true)
        source.setWriteAheadLoggingEnabled(true)
        KotlinReactiveEntityStore<Persistable>(
                KotlinEntityDataStore<Persistable>(source.configuration))
    }

    val io: IO by lazy { IO(sessionKey) }

    private fun initialize() {

    }


    fun close(): Boolean {
        // This clears current even when called on a Session that is not current. The store and
        // its database are closed only when db was opened.
        current = null
        source?.let {
            db.close()
            it.close()
        }
        return true
    }
}
