package org.jetbrains.anko

import android.content.DialogInterface

internal class DialogCancelListener(private val function: (DialogInterface) -> Unit) : DialogInterface.OnCancelListener {
    /**
     * Forwards the cancelled dialog to the wrapped function.
     */
    override fun onCancel(di: DialogInterface) = function(di)
}
