/*
 * Opens an email-app chooser addressed to the fixed support mailbox. The subject names the app.
 * When no body is given, the body is a prompt, a separator and device details. Exceptions from
 * starting the chooser are caught, so the call then ends silently.
 */
package net.idik.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import net.idik.artemis.R

object EmailUtil {

    private val supportEmail = "support@mail.example"

    fun contactUs(activity: Activity?, emailSubject: String = "Talk to ${activity?.getString(R.string.app_name)}", emailBody: String? = null) {
        if (activity == null) return

        val uri = Uri.fromParts("mailto", supportEmail, null)
        var body = emailBody
        // isEmpty covers both null and "", so either one gets the generated body.
        if (TextUtils.isEmpty(body)) {
            body = StringBuilder()
                    .append("")
                    .append("\n App version: 1.0.0")
                    .append("\n Android version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")")
                    .append("\n Device: ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")")
                    .toString()
            // The prompt goes above blank lines and the dashed rule, leaving the device lines at
            // the bottom of the message.
            body = activity.getString(R.string.email_body_prompt) + "\n\n\n\n\n---------------------------" + body
        }
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."))
        } catch (ex: Exception) {
        }

    }
}
