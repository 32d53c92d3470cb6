package net.idik.utils.keyboard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {

    fun showKeyboard(view: View, delayMs: Long = 0L) {
        view.requestFocus()
        view.postDelayed({
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, delayMs)
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        imm.hideSoftInputFromWindow(token, 0)
    }

    /**
     * A touch on any view of the tree that is not an EditText hides the keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupAutoHideKeyboard(activity: Activity, view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideKeyboard(activity)
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setupAutoHideKeyboard(activity, view.getChildAt(i))
            }
        }
    }
}
