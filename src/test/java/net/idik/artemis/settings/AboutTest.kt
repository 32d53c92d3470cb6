/*
 * Checks the About screen with a session set up by the rule. The app, version and author texts
 * must each appear once, the app icon must come from the launcher mipmap, and tapping rows must
 * start the changelog, an email chooser and the feedback screen. The screen's theme must also
 * follow the Colorful dark setting. withText trims the case-insensitive substring matches of
 * findViewsWithText down to views whose text is exactly equal, and tap() uses it to find the row
 * to click.
 */
package net.idik.artemis.settings

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.artemis.settings.about.AboutMeActivity
import net.idik.artemis.settings.about.changelog.ChangelogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.polaric.colorful.Colorful
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The views showing exactly this text. */
private fun View.withText(text: CharSequence) = arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .filter { (it as TextView).text.toString() == text }

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * setup() takes the activity through create, start and resume, so its fragment view is laid
     * out and ready to query.
     */
    private fun about(): AppCompatActivity = Robolectric.buildActivity(AboutMeActivity::class.java).setup().get()

    /**
     * The double-bang stops the test at once if the about fragment or its view is missing.
     */
    private fun AppCompatActivity.aboutView() = supportFragmentManager.findFragmentById(R.id.aboutMeFragment)!!.view!!

    /** Taps the row that shows the text. */
    private fun AppCompatActivity.tap(textRes: Int): Intent {
        // single() fails unless exactly one view shows the text, so a duplicated label breaks the
        // tap.
        var row = aboutView().withText(getString(textRes)).single()
        // The label is often not the clickable view itself, so this walks up the parents until it
        // reaches the first view with a click listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Pops the intent the click queued; it is null if the click started nothing.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun aboutShowsTheCardsAndOpensChangelogMailAndSupport() {
        val activity = about()
        val view = activity.aboutView()
        // Each label has to occur exactly once in the fragment view; "1.0.0(1)" is the version
        // text the screen shows.
        for (text in listOf(activity.getString(R.string.app_name), activity.getString(R.string.aboutme_app_info_version_title), "1.0.0(1)",
                activity.getString(R.string.aboutme_author_info_title), activity.getString(R.string.aboutme_author_info_name),
                activity.getString(R.string.aboutme_author_info_location), activity.getString(R.string.aboutme_author_info_email))) {
            assertEquals(text, 1, view.withText(text).size)
        }
        // The icon is found by layout structure: it is the first child of the grandparent of the
        // app-name text.
        val icon = (view.withText(activity.getString(R.string.app_name)).single().parent.parent as ViewGroup).getChildAt(0) as ImageView
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.drawable).createdFromResId)

        val changelog = activity.tap(R.string.aboutme_app_info_changelog_title)
        assertEquals(ChangelogActivity::class.java.name, changelog.component!!.className)
        // The changelog intent is fed back in to start a real ChangelogActivity, which must show
        // the changelog text once.
        val log = Robolectric.buildActivity(ChangelogActivity::class.java, changelog).setup().get()
        assertEquals(1, log.window.decorView.withText(log.getString(R.string.changelog_text)).size)

        // The email row wraps a SENDTO intent in a chooser; its mailto data and the start of its
        // body text are checked below.
        val chooser = activity.tap(R.string.aboutme_author_info_email_title)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("mailto", "support@mail.example"), mail.data!!.let { listOf(it.scheme, it.schemeSpecificPart) })
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(activity.getString(R.string.email_body_prompt)))

        assertEquals(FeedbackActivity::class.java.name, activity.tap(R.string.aboutme_contact_support).component!!.className)
    }

    @Test
    fun aboutFollowsTheDarkSetting() {
        // With no dark setting made, the fragment is inflated with the light theme.
        assertEquals(R.style.Theme_Mal_Light, (about().aboutView().context as ContextThemeWrapper).themeResId)
        // Colorful's setting is applied through one activity, and the about() call after it must
        // come up with the dark theme.
        Colorful.config(about()).dark(true).apply()
        val dark = about().aboutView().context as ContextThemeWrapper
        assertEquals(R.style.Theme_Mal_Dark, dark.themeResId)
        // The default of true means a theme that lacks isLightTheme would also fail this check.
        assertFalse(dark.theme.obtainStyledAttributes(intArrayOf(R.attr.isLightTheme)).getBoolean(0, true))
    }
}
