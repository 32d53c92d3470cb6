/*
 * Exposes Session.current on any Context; it is null while no session is open.
 */
package net.idik.core.session

import android.content.Context

val Context.session: Session?
    get() = Session.current
