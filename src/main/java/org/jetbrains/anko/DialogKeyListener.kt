package org.jetbrains.anko

import android.content.DialogInterface
import android.view.KeyEvent

internal class DialogKeyListener(private val function: (DialogInterface, Int, KeyEvent) -> Boolean) : DialogInterface.OnKeyListener {
    /**
     * The function's result is returned; true marks the key event handled.
     */
    override fun onKey(di: DialogInterface, i: Int, event: KeyEvent) = function(di, i, event)
}
