// Stand-in for es.dmoral.toasty.Toasty: a plain short Toast.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    @JvmStatic
    fun info(context: Context, message: CharSequence): Toast =
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
