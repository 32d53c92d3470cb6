/*
 * Checks the welcome intro: it has three IntroFragment slides and no skip button, each page shows
 * its image in order as next is tapped, and only done finishes the activity.
 */
package net.idik.artemis.splash

import android.view.View
import android.widget.ImageView
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.splash.welcome.IntroFragment
import net.idik.artemis.splash.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @get:Rule
    val sessionRule = SessionRule()

    @Test
    fun introShowsThreeSlidesWithoutSkipAndDoneCloses() {
        val intro = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(3, intro.slides.size)
        assertTrue(intro.slides.all { it is IntroFragment })
        assertFalse(intro.findViewById<View>(R.id.skip).isShown)
        // Pages are paired with their images by index, and the pager must be on that page; next is
        // tapped only on pages 0 and 1, so the loop ends on the last slide.
        for ((page, drawable) in listOf(R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3).withIndex()) {
            assertEquals(page, intro.pager.currentItem)
            val image = intro.slides[page].view as ImageView
            assertEquals(drawable, shadowOf(image.drawable).createdFromResId)
            if (page < 2) intro.findViewById<View>(R.id.next).performClick()
        }
        // Reaching the last page does not close the intro on its own.
        assertFalse(intro.isFinishing)
        intro.findViewById<View>(R.id.done).performClick()
        assertTrue(intro.isFinishing)
    }
}
