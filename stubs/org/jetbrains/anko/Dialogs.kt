// Stand-in for org.jetbrains.anko's alert { } builder: builds an android.support.v7.app.AlertDialog.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

class AlertBuilder(val ctx: Context) {

    private val builder = AlertDialog.Builder(ctx)

    // The setters carry other JVM names so that setTitleResource()/setMessageResource() can be
    // plain functions beside the properties.
    var titleResource: Int = 0
        // Reading the property gives the last value set, 0 at first, unlike Anko, whose title and
        // message resource getters throw.
        @JvmName("assignTitleResource") set(@StringRes value) {
            field = value
            builder.setTitle(value)
        }

    var messageResource: Int = 0
        @JvmName("assignMessageResource") set(@StringRes value) {
            field = value
            builder.setMessage(value)
        }

    fun setTitleResource(@StringRes id: Int) {
        titleResource = id
    }

    fun setMessageResource(@StringRes id: Int) {
        messageResource = id
    }

    fun positiveButton(@StringRes textResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(@StringRes textResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(textResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}
