package net.idik.utils.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.FrameLayout
import net.idik.utils.extensions.getDp

/**
 * A dialog with a title and one text field; each button passes the typed text and closes it.
 */
class InputDialog private constructor(private val builder: Builder) {

    fun interface ButtonActionListener {
        fun onClick(input: CharSequence)
    }

    private fun show(): AlertDialog {
        val context = builder.context
        val input = EditText(context).apply {
            hint = builder.inputHint
            setSingleLine()
        }
        val padding = getDp(20)
        val container = FrameLayout(context).apply {
            setPadding(padding, padding / 2, padding, 0)
            addView(input)
        }
        return AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(container)
                .setPositiveButton(builder.positiveText) { _, _ -> builder.positiveListener?.onClick(input.text) }
                .setNegativeButton(builder.negativeText) { _, _ -> builder.negativeListener?.onClick(input.text) }
                .show()
    }

    class Builder(context: Context?) {
        internal val context: Context = context!!
        internal var title: String? = null
        internal var inputHint: CharSequence? = null
        internal var positiveText = android.R.string.ok
        internal var positiveListener: ButtonActionListener? = null
        internal var negativeText = android.R.string.cancel
        internal var negativeListener: ButtonActionListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setInputHint(hint: CharSequence?): Builder {
            inputHint = hint
            return this
        }

        fun setPositiveButton(@StringRes text: Int, listener: ButtonActionListener): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        fun setNegativeButton(@StringRes text: Int, listener: ButtonActionListener): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        fun show(): AlertDialog = InputDialog(this).show()
    }
}
