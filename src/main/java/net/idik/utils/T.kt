/*
 * Shows user feedback in three forms: Snacky error and info bars on an activity, a SimpleHUD
 * overlay, and Toasty info toasts. The overlay is opened by committing, loading or hub and closed
 * by dismissHub. Overloads that take a string resource id resolve it with resString and delegate
 * to the String versions.
 */
package net.idik.utils

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.annotation.StringRes
import de.mateware.snacky.Snacky
import es.dmoral.toasty.Toasty
import net.idik.artemis.R
import net.idik.utils.extensions.resString
import net.idik.utils.hub.SimpleHUD
import org.jetbrains.anko.runOnUiThread

object T {

    @JvmStatic
    fun error(activity: Activity, message: String) {
        Snacky.builder()
                .setActivty(activity)
                .setText(message)
                .error()
                .show()
    }

    @JvmStatic
    fun error(activity: Activity, throwable: Throwable) {
        // A throwable without a message yields the text "null" through toString rather than
        // failing.
        val msg = throwable.message.toString()
        Snacky.builder()
            .setActivty(activity)
            .setText(msg)
            .error()
            .show()
    }

    fun committing(activity: Activity) {
        SimpleHUD.show(activity, R.string.hub_committing, false)
    }

    fun loading(activity: Activity) {
        SimpleHUD.show(activity, R.string.hub_loading, false)
    }

    fun hub(activity: Activity, message: String) {
        SimpleHUD.show(activity, message, false)
    }

    fun dismissHub() {
        SimpleHUD.dismiss()
    }

    fun info(activity: Activity?, message: String) {
        // A null activity makes this a no-op, which the Int overload inherits by delegating here.
        if (activity == null) return
        Snacky.builder()
                .setActivty(activity)
                .setText(message)
                .info()
                .show()
    }

    fun info(activity: Activity?, messageRes: Int) {
        info(activity, resString(messageRes))
    }

    fun toastInfo(context: Context, message: CharSequence) {
        // Toasts are shown on the main thread; from any other thread the call is posted there
        // through Anko's runOnUiThread, so toastInfo can be called from background work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toasty.info(context, message).show()
        } else {
            context.runOnUiThread {
                Toasty.info(context, message).show()
            }
        }
    }

    fun error(activity: Activity, @StringRes res: Int) {
        error(activity, resString(res))
    }
}
