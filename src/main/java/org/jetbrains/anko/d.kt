package org.jetbrains.anko

import android.os.Handler
import android.os.Looper

// Holds a handler bound to the main looper and the main thread itself.
internal object d {
    /**
     * Created once; anything posted here runs on the main thread.
     */
    private val ʼ = Handler(Looper.getMainLooper());
    private val ʽ: Thread = Looper.getMainLooper().thread

    fun ʻ(): Handler = ʼ

    fun ʼ(): Thread = ʽ
}
