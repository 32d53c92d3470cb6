/*
 * Runs a chain of rating prompts: start passes the score dialog to Shooter.once under the key
 * "LikeME", and each dialog's buttons lead to the next step. A positive answer leads to the rate
 * prompt and then to the store page through likeME. A negative answer leads to an offer to open
 * FeedbackActivity. Declining either follow-up shows a thank-you message with the app name. Every
 * dialog turns off dismissal by outside touches.
 */
package net.idik.artemis.likeme

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.afollestad.materialdialogs.MaterialDialog

import net.idik.artemis.R
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.utils.T
import net.idik.utils.extensions.resString
import net.idik.utils.shooter.Shooter

object LikeME {

    fun start(activity: Activity) {
        Shooter.once("LikeME", 5) {
            showScoreDialog(activity)
        }
    }

    internal fun showScoreDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
                .title(R.string.score_service_title)
                .content(resString(R.string.score_service_content, resString(R.string.app_name)))
                .negativeText(R.string.score_service_negative_button_text)
                .positiveText(R.string.score_service_positive_button_title)
                .onPositive { dialog, which -> showLikeMeDialog(activity) }
                .onNegative { dialog, which -> showEmailDialog(activity) }
                .canceledOnTouchOutside(false)
                .show()
    }


    internal fun showEmailDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
                .title(resString(R.string.ask_to_emailme_title, resString(R.string.app_name)))
                .content(resString(R.string.ask_to_emailme_content))
                .negativeText(R.string.ask_to_likeme_negative_button_text)
                .positiveText(R.string.ask_to_likeme_positive_button_text)
                .onPositive { dialog, which -> activity.startActivity(FeedbackActivity.newIntent(activity)) }
                .onNegative { dialog, which -> T.info(activity, resString(R.string.thanks_for_feedback_content, resString(R.string.app_name))) }
                .canceledOnTouchOutside(false)
                .show()
    }

    internal fun showLikeMeDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
                .title(R.string.ask_to_likeme_title)
                .content(resString(R.string.ask_to_likeme_content, resString(R.string.app_name), resString(R.string.app_name)))
                .negativeText(R.string.ask_to_likeme_negative_button_text)
                .positiveText(R.string.ask_to_rate_positive_button_text)
                .onPositive { dialog, which -> likeME(activity) }
                .onNegative { dialog, which -> T.info(activity, resString(R.string.thanks_for_feedback_content, resString(R.string.app_name))) }
                .canceledOnTouchOutside(false)
                .show()
    }

    fun likeME(activity: Activity) {
        try {
            val uri = Uri.parse("market://details?id=" + activity.packageName) //with package name string.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK launches the store in its own task, apart from this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
