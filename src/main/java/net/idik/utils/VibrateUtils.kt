/*
 * Vibrates for the given milliseconds, and does nothing when there is no vibrator service or the
 * device has no vibrator.
 */
package net.idik.utils

import android.content.Context
import android.os.Vibrator

object VibrateUtils {

    fun vibrate(context: Context, milliseconds: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (vibrator?.hasVibrator() == true) {
            vibrator.vibrate(milliseconds)
        }
    }
}
