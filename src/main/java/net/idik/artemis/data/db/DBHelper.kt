/*
 * Builds one reactive requery entity store, on first access, over the global model's SQLite
 * database, whose file paths GlobalDatabaseContext resolves.
 */
package net.idik.artemis.data.db

import android.content.Context
import io.requery.Persistable
import io.requery.android.sqlite.DatabaseSource
import io.requery.kotlin.BlockingEntityStore
import io.requery.reactivex.KotlinReactiveEntityStore
import io.requery.sql.KotlinEntityDataStore
import net.idik.artemis.data.model.global.Models
import net.idik.core.Core

/**
 * The lazy delegate is a single top-level object, so any Context receiver gets the same store, and
 * the receiver itself is never read.
 */
val Context.db: KotlinReactiveEntityStore<Persistable> by lazy {
    val source = DatabaseSource(GlobalDatabaseContext(Core.instance.applicationContext), Models.GLOBAL, 1)
    // Statement logging stays off: it would print bound values such as access tokens.
    source.setLoggingEnabled(false)
    val store: BlockingEntityStore<Persistable> = KotlinEntityDataStore(source.configuration)
    KotlinReactiveEntityStore(store)
}
