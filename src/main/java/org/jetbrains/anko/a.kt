package org.jetbrains.anko

import android.content.DialogInterface

internal class a(private val ʻ: (DialogInterface) -> Unit) : DialogInterface.OnCancelListener {
    /**
     * Forwards the cancelled dialog to the wrapped function.
     */
    override fun onCancel(di: DialogInterface) = ʻ(di)
}
