/*
 * Builds directory paths for one key under external storage and hands them out as File objects.
 * Each path is "iDIK/<app name>/<key>/" plus a fixed subfolder. Each getter creates its folder, if
 * missing, every time it is read, so callers need no setup order.
 */
package net.idik.core.io

import android.os.Environment
import net.idik.artemis.R
import java.io.File
import net.idik.utils.extensions.resString

class IO constructor(val key: String) {
    /**
     * The app_name string resource is resolved once, when the IO is built. For example, key
     * "GLOBAL" gives the data path "iDIK/<app name>/GLOBAL/data".
     */
    private val rootPath = "iDIK" + "/" + resString(R.string.app_name)
    private val dataPath = rootPath + "/" + key + "/" + "data"
    private val thumbnailPath = rootPath + "/" + key + "/" + "thumbnail"
    private val dbPath = rootPath + "/" + key + "/" + "db"
    private val cachePath = rootPath + "/" + key + "/" + "cache"
    private val tmpPath = rootPath + "/" + key + "/" + "tmp"
    private val pendingPath = rootPath + "/" + key + "/" + "pending"

    val dataDir: File
        get() {
            // The File is rebuilt against the external storage root on each read rather than
            // cached.
            val file = File(Environment.getExternalStorageDirectory(), dataPath)
            // mkdirs also creates missing parents, so whichever getter is read first creates the
            // root and key folders too.
            if (!file.exists()) {
                file.mkdirs()
            }

            return file
        }


    /**
     * This is a function rather than a property, but it behaves the same way.
     */
    fun getThumbnailDir(): File {
        val file = File(Environment.getExternalStorageDirectory(), thumbnailPath)
        if (!file.exists()) {
            file.mkdirs()
        }

        return file
    }

    val dbDir: File
        get() {
            val file = File(Environment.getExternalStorageDirectory(), dbPath)
            if (!file.exists()) {
                file.mkdirs()
            }

            return file
        }

    val cacheDir: File
        get() {
            val file = File(Environment.getExternalStorageDirectory(), cachePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            return file
        }

    val pendingDir: File
        get() {
            val file = File(Environment.getExternalStorageDirectory(), pendingPath)
            if (!file.exists()) {
                file.mkdirs()
            }

            return file
        }

    val tmpDir: File
        get() {
            val file = File(Environment.getExternalStorageDirectory(), tmpPath)
            if (!file.exists()) {
                file.mkdirs()
            }

            return file
        }

}
