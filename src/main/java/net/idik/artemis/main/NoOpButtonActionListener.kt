/*
 * A do-nothing dialog button listener. The private constructor makes INSTANCE the only shared
 * copy.
 */
package net.idik.artemis.main

import net.idik.utils.widget.InputDialog

internal class NoOpButtonActionListener private constructor() : InputDialog.ButtonActionListener {
    override fun onClick(text: CharSequence) {}

    companion object {
        val INSTANCE = NoOpButtonActionListener()
    }
}
