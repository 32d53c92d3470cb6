/*
 * Checks that Shooter.once counts calls separately for each key: with a count of 2, calls for "b"
 * do not move "a" on, and each key's action runs only once its own calls reach the count.
 */
package net.idik.utils.shooter

import net.idik.artemis.SessionRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShooterTest {
    @get:Rule
    val sessionRule = SessionRule()

    @Test
    fun eachKeyCountsOnItsOwn() {
        val shots = mutableListOf<String>()
        val shoot = { key: String -> Shooter.once(key, 2) { shots += key } }
        shoot("a")
        shoot("b")
        assertEquals(listOf<String>(), shots)
        shoot("a")
        shoot("a")
        // Three calls for "a" have run its action exactly once.
        assertEquals(listOf("a"), shots)
        shoot("b")
        // "b" runs on its own second call, whatever "a" has done.
        assertEquals(listOf("a", "b"), shots)
    }
}
