/*
 * Resolves database files per session by wrapping a Context, so each Session's SQLite files go
 * under that session's io.dbDir. Opening a database goes through getDatabasePath, so different
 * sessions never share a file of the same name.
 */
package net.idik.artemis.data.db

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import java.io.File
import net.idik.core.session.Session

class SessionDatabaseContext(val session: Session, base: Context?) : ContextWrapper(base) {
    /**
     * Resolves the database file inside the session's io db directory, appending ".db" when missing.
     * @see Session.io
     */
    override fun getDatabasePath(name: String?): File {
        // Example: the name "main" opens sessionDir/main.db, and "main.db" is not suffixed twice.
        return File(session.io.dbDir, if(null != name && !name.endsWith(".db")) name + ".db" else name)
    }

    override fun openOrCreateDatabase(name: String?, mode: Int, factory: SQLiteDatabase.CursorFactory?, errorHandler: DatabaseErrorHandler?): SQLiteDatabase {
        // The mode and errorHandler arguments are ignored, and the call delegates to the
        // three-argument overload.
        return openOrCreateDatabase(name, mode, factory)
    }

    override fun openOrCreateDatabase(name: String?, mode: Int, factory: SQLiteDatabase.CursorFactory?): SQLiteDatabase {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory)
    }

}
