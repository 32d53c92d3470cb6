/*
 * Robolectric test of the start flow. It launches the splash screen twice in one test and records
 * which activities it starts. The first launch must start both the intro and the main screen,
 * count one launch, seed exactly one user and make it the session's user. The main screen must
 * then show three tabs. The second launch, with that state still present, must start only the main
 * screen and count two launches.
 */
package net.idik.artemis

import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import net.idik.artemis.data.db.db
import net.idik.artemis.data.model.global.User
import net.idik.artemis.main.MainActivity
import net.idik.artemis.splash.SplashActivity
import net.idik.artemis.splash.welcome.WelcomeActivity
import net.idik.core.Pref
import net.idik.core.session.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val sessionRule = SessionRule()

    private fun launch(): List<String> {
        // setup() runs the splash through create, start and resume, which is where it starts the
        // next screens.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each nextStartedActivity call removes the intent it returns, and generateSequence stops
        // at the first null, so each started activity appears once; the !! assumes explicit
        // intents.
        return generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
    }

    @Test
    fun firstLaunchShowsTheIntroOverTheSeededMainScreen() {
        // The latest started comes first: the intro lies over the main screen.
        assertEquals(listOf(WelcomeActivity::class.java.name, MainActivity::class.java.name), launch())
        assertEquals(1, Pref.launchTime)
        // The first launch seeds the app database with exactly one User.
        val users = RuntimeEnvironment.getApplication().db.select(User::class).get().toList()
        assertEquals(1, users.size)
        assertEquals(users[0].id, Session.current!!.user.id)
        // Its creation time is the database's default: the current time in milliseconds
        assertTrue(System.currentTimeMillis() - users[0].createdTime in 0..600_000)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab count may not be 3 right after setup, so the looper is idled until it is, or
        // until waitUntil gives up after 10 s.
        waitUntil { main.viewPager.adapter?.count == 3 }
        val titles = (0 until 3).map { (main.tabLayout.getTabAt(it) as TextView).text.toString() }
        assertEquals(listOf(main.getString(R.string.channel_title_idea), main.getString(R.string.channel_todo_default_name), "✛"), titles)

        assertEquals(listOf(MainActivity::class.java.name), launch())
        assertEquals(2, Pref.launchTime)
    }
}
