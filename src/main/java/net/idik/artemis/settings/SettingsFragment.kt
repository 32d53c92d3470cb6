/*
 * Builds the main preference screen from XML, removes the debug category, and wires the night-mode
 * switch to reapply the theme. onPreferenceTreeClick routes clicks on known preference keys to
 * activities, the rate action or a share chooser, and hands other keys to the superclass. Both
 * startActivity overloads are overridden so that any launched activity whose class carries
 * @Backable opens with custom enter and exit animations.
 */
package net.idik.artemis.settings

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceScreen
import android.preference.SwitchPreference
import im.dino.dbinspector.activities.DbInspectorActivity
import net.idik.artemis.R
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.artemis.likeme.LikeME
import net.idik.artemis.settings.about.AboutMeActivity
import net.idik.artemis.settings.theme.ThemesActivity
import net.idik.artemis.splash.welcome.WelcomeActivity
import net.idik.core.base.annotation.Backable
import net.idik.core.base.rx.RxPreferenceFragment
import net.idik.utils.extensions.resString
import org.jetbrains.anko.intentFor
import org.polaric.colorful.Colorful

class SettingsFragment : RxPreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.preference_main)
        // Drops the debug category and all its preferences from the screen right after inflation.
        preferenceScreen.removePreference(findPreference(resString(R.string.preference_category_debug)))
        (findPreference(resString(R.string.preference_key_themes_night_model)) as SwitchPreference).onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            // newValue is the switch's new Boolean value. Dark mode is applied first and then the
            // activity is recreated so the new theme takes effect; returning true keeps the value.
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                Colorful.config(activity).dark(newValue as Boolean).apply()
                activity.recreate()
                return true
            }
        }
    }

    /**
     * Returns true once a key is handled, which consumes the click. A null preference gives a null
     * key, which matches no branch and falls to the superclass.
     */
    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference?): Boolean {
        val key = preference?.key
        when (key) {
            resString(R.string.preference_key_ui_theme) -> {
                startActivity(ThemesActivity.newIntent(activity))
            }
            resString(R.string.preference_key_about) -> {
                startActivity(AboutMeActivity.newIntent(activity))
            }
            resString(R.string.preference_key_introme) -> {
                startActivity(intentFor<WelcomeActivity>())
            }
            resString(R.string.preference_key_likeme) -> {
                LikeME.likeME(activity)
            }
            resString(R.string.preference_key_shareme) -> {
                shareApp()
            }
            resString(R.string.preference_key_feedback) -> {
                startActivity(FeedbackActivity.newIntent(activity!!))
            }
            resString(R.string.preference_key_debug_data) -> {
                startActivity(intentFor<DbInspectorActivity>())
            }
            else -> return super.onPreferenceTreeClick(preferenceScreen, preference)
        }
        return true
    }


    /**
     * Sends plain text through a chooser, with the app name formatted into the subject and the
     * store link formatted into the body text.
     */
    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, resString(R.string.shareme_subject_text, resString(R.string.app_name)))
                .putExtra(Intent.EXTRA_TEXT, resString(R.string.share_kio_to_friend_content, "http://a.app.qq.com/o/simple.jsp?pkgName=net.idik.artemis"))
        startActivity(Intent.createChooser(intent, resString(R.string.shareme_via)))
    }

    /**
     * super launches first because overridePendingTransition applies to the transition just
     * started. The target class is loaded by its component name. Implicit intents such as the
     * share chooser have no component, so Class.forName gets null and throws, and the catch skips
     * the animation.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(intent, options)
        try {
            val className = intent?.component?.className
            val isBackableActivity = Class.forName(className).isAnnotationPresent(Backable::class.java)
            if (isBackableActivity) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        try {
            val className = intent?.component?.className
            val isBackableActivity = Class.forName(className).isAnnotationPresent(Backable::class.java)
            if (isBackableActivity) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
