/*
 * Checks the settings screen and the themes screen. The debug category must not be there, each
 * entry must start its screen or a chooser, and only some launches may set the open transition.
 * The night switch must recreate the activity with a dark theme, and colours picked on the themes
 * screen must theme every screen built after. click() performs the preference click as a row tap
 * does, started() pairs that click with popping the intent it started, and attr() reads a resolved
 * theme value.
 */
package net.idik.artemis.settings

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.artemis.settings.about.AboutMeActivity
import net.idik.artemis.settings.theme.ThemesActivity
import net.idik.artemis.settings.theme.ThemesFragment
import net.idik.artemis.splash.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.polaric.colorful.Colorful
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Clicks the preference keyed by the string resource, as a tap on its row does. */
private fun PreferenceFragment.click(key: Int) = findPreference(getString(key)).performClick(preferenceScreen)

/** The value a theme attribute of the activity resolves to. */
private fun Activity.attr(attr: Int) = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

/**
 * A boolean attribute resolves to nonzero data when true, so any nonzero value counts as light.
 */
private fun Activity.isLight() = attr(R.attr.isLightTheme) != 0

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * Returns the controller so tests can call get() after a recreate and receive the new activity
     * instance.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup()

    private fun Activity.fragment() = fragmentManager.findFragmentById(R.id.settingsFragment) as SettingsFragment

    /**
     * Returns the intent the click started; it is null if nothing was started, and the callers
     * then fail on the double-bang.
     */
    private fun Activity.started(key: Int): Intent {
        fragment().click(key)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun settingsOpenEachEntryAndHideTheDebugCategory() {
        val activity = settings().get()
        val fragment = activity.fragment()
        // Both the debug category and its data preference must be absent from the screen.
        assertNull(fragment.findPreference(activity.getString(R.string.preference_category_debug)))
        assertNull(fragment.findPreference(activity.getString(R.string.preference_key_debug_data)))

        assertEquals(ThemesActivity::class.java.name, activity.started(R.string.preference_key_ui_theme).component!!.className)
        assertEquals(AboutMeActivity::class.java.name, activity.started(R.string.preference_key_about).component!!.className)
        assertEquals(WelcomeActivity::class.java.name, activity.started(R.string.preference_key_introme).component!!.className)
        // The rate entry starts a view intent on the store page for the app's package.
        assertEquals("market://details?id=net.idik.artemis", activity.started(R.string.preference_key_likeme).dataString)
        val feedback = activity.started(R.string.preference_key_feedback)
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        // The feedback screen receives its page address in the "ARG_KEY_URL" extra.
        assertEquals("http://support.qq.com/product/PRODUCT_ID", feedback.getStringExtra("ARG_KEY_URL"))

        // Sharing wraps a plain-text send in a chooser, with a fixed subject and the share string
        // formatted with the download link.
        val chooser = activity.started(R.string.preference_key_shareme)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("Try Artemis", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.share_kio_to_friend_content, "http://a.app.qq.com/o/simple.jsp?pkgName=net.idik.artemis"),
                share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun onlyBackableScreensOpenWithTheOpenTransition() {
        val activity = settings().get()
        // Reads the pending enter and exit animation ids from the shadow; the values read before
        // any launch serve as the baseline.
        fun transition() = shadowOf(activity).let { listOf(it.pendingTransitionEnterAnimationResourceId, it.pendingTransitionExitAnimationResourceId) }
        val none = transition()
        activity.started(R.string.preference_key_introme)
        activity.started(R.string.preference_key_shareme)
        // Neither the intro nor the share launch changes the pending transition.
        assertEquals(none, transition())
        activity.started(R.string.preference_key_about)
        // Opening About sets the open enter and exit animations.
        assertEquals(listOf(R.anim.activity_open_enter, R.anim.activity_open_exit), transition())
    }

    @Test
    fun nightSwitchTurnsTheScreenDark() {
        val controller = settings()
        val before = controller.get()
        assertTrue(before.isLight())
        before.fragment().click(R.string.preference_key_themes_night_model)
        // The switch change recreates the activity, and that only runs once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(Colorful.getThemeDelegate().isDark)
        // After the recreate the controller holds a different activity instance, and that instance
        // is dark.
        val after = controller.get()
        assertNotSame(before, after)
        assertFalse(after.isLight())
        val switch = after.fragment().findPreference(after.getString(R.string.preference_key_themes_night_model)) as SwitchPreference
        assertTrue(switch.isChecked)
        // A settings activity built from scratch is also dark, because the setting is kept in
        // Colorful's delegate and not in the old instance.
        assertFalse(settings().get().isLight())
    }

    @Test
    fun pickedColoursThemeEveryNewScreen() {
        val controller = Robolectric.buildActivity(ThemesActivity::class.java).setup()
        // Opens the colour dialog for the key and clicks the one swatch whose content description
        // matches the colour name; single() fails if none or several match.
        fun pick(key: Int, colour: String) {
            val activity = controller.get()
            (activity.fragmentManager.findFragmentById(R.id.themesFragment) as ThemesFragment).click(key)
            val swatches = arrayListOf<View>()
            ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(swatches, colour, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            swatches.single().performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Picking a colour recreates the themes activity.
            assertNotSame(activity, controller.get())
        }
        pick(R.string.preference_key_themes_primary_color, "RED")
        pick(R.string.preference_key_themes_action_color, "AMBER")

        val screen = settings().get()
        val red = ContextCompat.getColor(screen, R.color.colorful_red)
        val amber = ContextCompat.getColor(screen, R.color.colorful_amber)
        // The AppCompat attributes and the app's own colour attributes must all resolve to the
        // picked colours.
        assertEquals(listOf(red, red, amber, amber), listOf(R.attr.colorPrimary, R.attr.primary_color, R.attr.colorAccent, R.attr.accent_color).map { screen.attr(it) })
        // The toolbar's parent is painted with the primary colour.
        assertEquals(red, ((screen.findViewById<View>(R.id.toolbar).parent as View).background as ColorDrawable).color)
    }
}
