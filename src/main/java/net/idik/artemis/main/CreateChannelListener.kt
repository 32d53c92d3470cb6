/*
 * Handles the positive button of the create-channel dialog by inserting a new channel, named with
 * the typed text, into the session database.
 */
package net.idik.artemis.main

import net.idik.artemis.data.model.session.Channel
import net.idik.core.session.session
import net.idik.utils.widget.InputDialog

class CreateChannelListener(private val activity: MainActivity) : InputDialog.ButtonActionListener {
    override fun onClick(input: CharSequence) {
        // The !! throws if the activity has no session at click time.
        val store = activity.session!!.db
        store.let {
            val channel = Channel()
            channel.name = input.toString()
            // blockingGet waits on the clicking thread until the insert finishes, so the dialog
            // callback returns only after the row exists.
            it.insert(channel).blockingGet()
        }
    }

}
