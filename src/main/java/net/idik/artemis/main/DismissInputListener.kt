/*
 * A shared listener object that ignores the button press and its input.
 */
package net.idik.artemis.main

import net.idik.utils.widget.InputDialog

object DismissInputListener : InputDialog.ButtonActionListener {
    override fun onClick(input: CharSequence) {
    }

}
