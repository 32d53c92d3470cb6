package org.jetbrains.anko

import android.os.Handler
import android.os.Looper

// Holds a handler bound to the main looper and the main thread itself.
internal object MainThread {
    /**
     * Created once; anything posted here runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper());
    private val mainThread: Thread = Looper.getMainLooper().thread

    fun handler(): Handler = mainHandler

    fun thread(): Thread = mainThread
}
