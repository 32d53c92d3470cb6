// Stand-in for org.jetbrains.anko's intentFor: an explicit Intent to T with the pairs as extras.
package org.jetbrains.anko

import android.app.Fragment
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Any> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(activity, T::class.java, params)
