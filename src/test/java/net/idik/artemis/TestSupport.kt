package net.idik.artemis

import android.os.Looper
import net.idik.core.session.Session
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Lets the io threads and the main looper run until the condition holds (at most 10 s).
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(10)
    }
}

/**
 * The app keeps its session for the life of the process, and Robolectric runs the next test in the
 * same process: closing it lets the next test's Application open a new one.
 */
class SessionRule : ExternalResource() {
    override fun after() {
        Session.current?.close()
    }
}
