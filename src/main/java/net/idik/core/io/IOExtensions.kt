/*
 * Gives every Context one shared IO with key "GLOBAL", created lazily on first use.
 */
package net.idik.core.io

import android.content.Context

private val ioInstance: IO by lazy { IO("GLOBAL") }

val Context.io: IO
    get() = ioInstance
