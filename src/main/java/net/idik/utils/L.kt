/*
 * Writes debug and error log lines under one tag; a null message is logged as the text "null".
 */
package net.idik.utils

import android.util.Log

object L {

    private const val TAG = "Logme"

    @JvmStatic
    fun d(message: String?) {
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }
}
