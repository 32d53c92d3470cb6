/*
 * Walks LikeME's rating dialogs on a SettingsActivity host. The score dialog appears on the fifth
 * `start`; its positive answer leads to a like prompt that opens the store, and its negative
 * answer leads to a feedback prompt that opens FeedbackActivity. Declining either follow-up shows
 * a thanks snackbar and starts nothing. `answer` checks each dialog's title, presses a button,
 * lets the main looper run and returns the next dialog, so the chain is followed one step at a
 * time.
 */
package net.idik.artemis.likeme

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.artemis.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LikeMETest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * A var so `declinedAnswersAreThanked` can use a fresh host for each branch.
     */
    private var host: Activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Answers the dialog on screen, which must carry the title, and returns the next one. */
    private fun answer(title: String, action: DialogAction): MaterialDialog? {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(title, dialog.titleView.text.toString())
        dialog.getActionButton(action).performClick()
        // Lets the click's queued work run so a follow-up dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // When the click opened nothing new, the latest dialog is still the answered one, so null
        // is returned.
        return (ShadowDialog.getLatestDialog() as MaterialDialog).takeIf { it !== dialog }
    }

    private val score get() = host.getString(R.string.score_service_title)

    /**
     * Null when no snackbar text view is in the host's layout.
     */
    private fun thanks() = host.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test
    fun scoreLeadsToTheStoreOrToFeedback() {
        // The first four starts show no dialog; the fifth shows the score dialog.
        repeat(4) { LikeME.start(host) }
        assertNull(ShadowDialog.getLatestDialog())
        LikeME.start(host)
        answer(score, DialogAction.POSITIVE)
        // Accepting the like prompt opens no further dialog and launches the `market:` link for
        // this package.
        assertNull(answer(host.getString(R.string.ask_to_likeme_title), DialogAction.POSITIVE))
        val store = shadowOf(host).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=net.idik.artemis"), listOf(store.action, store.dataString))

        // `showScoreDialog` shows the dialog directly, without the start count.
        LikeME.showScoreDialog(host)
        answer(score, DialogAction.NEGATIVE)
        answer("Help us improve Artemis", DialogAction.POSITIVE)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Accepting the feedback prompt shows no thanks snackbar.
        assertNull(thanks())
    }

    @Test
    fun declinedAnswersAreThanked() {
        // Each first answer chooses which follow-up title appears: positive gives the like prompt,
        // negative gives the email prompt.
        val next = mapOf(DialogAction.POSITIVE to R.string.ask_to_likeme_title, DialogAction.NEGATIVE to R.string.ask_to_emailme_title)
        for ((first, title) in next) {
            host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            LikeME.showScoreDialog(host)
            answer(score, first)
            // The follow-up titles are format strings filled with the app name.
            answer(host.getString(title, "Artemis"), DialogAction.NEGATIVE)
            assertEquals("Thanks for using Artemis!", thanks())
            // Declining leaves nothing started.
            assertNull(shadowOf(host).nextStartedActivity)
        }
    }
}
