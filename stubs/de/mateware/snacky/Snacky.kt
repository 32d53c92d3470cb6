// Stand-in for de.mateware.snacky.Snacky: a coloured Snackbar on the activity's content view.
package de.mateware.snacky

import android.app.Activity
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View

object Snacky {

    private val ERROR_COLOR = Color.parseColor("#D32F2F")
    private val INFO_COLOR = Color.parseColor("#607D8B")

    fun builder() = Builder()

    class Builder {
        private var activity: Activity? = null
        private var text: CharSequence = ""

        fun setActivty(activity: Activity): Builder = apply { this.activity = activity }

        fun setText(text: CharSequence): Builder = apply { this.text = text }

        fun error(): Snackbar = make(ERROR_COLOR)

        fun info(): Snackbar = make(INFO_COLOR)

        private fun make(color: Int): Snackbar {
            val content = checkNotNull(activity) { "setActivty was not called" }
                    .findViewById<View>(android.R.id.content)!!
            return Snackbar.make(content, text, Snackbar.LENGTH_LONG).apply {
                // Only the background colour is set, unlike Snacky, whose error and info bars also
                // show an icon.
                view.setBackgroundColor(color)
            }
        }
    }
}
