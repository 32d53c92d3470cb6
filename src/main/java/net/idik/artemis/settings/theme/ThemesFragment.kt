/*
 * Shows the theme preferences and opens a color picker when the primary or accent color entry is
 * tapped; a chosen color is applied through Colorful and the host activity recreated. Both
 * activity-start overrides give targets annotated Backable the custom open transition.
 */
package net.idik.artemis.settings.theme

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceScreen
import net.idik.artemis.R
import net.idik.core.base.annotation.Backable
import net.idik.core.base.rx.RxPreferenceFragment
import net.idik.utils.extensions.resString
import org.polaric.colorful.ColorPickerDialog
import org.polaric.colorful.Colorful

class ThemesFragment : RxPreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys in this XML must match the strings compared in onPreferenceTreeClick or the pickers
        // never open.
        addPreferencesFromResource(R.xml.preference_theme)
    }

    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference?): Boolean {
        val key = preference?.key
        // A null key, or any key other than the two color keys, falls to the default handling.
        return when (key) {
            resString(R.string.preference_key_themes_primary_color) -> {
                val dialog = ColorPickerDialog(activity)
                dialog.setOnColorSelectedListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Colorful.ThemeColor?) {
                        Colorful.config(activity)
                                .primaryColor(color)
                                .apply()
                        // Recreating rebuilds the activity after the new primary color is applied;
                        // a null color from the picker is passed on unchanged.
                        activity.recreate()
                    }
                })
                dialog.show()
                // Returning true marks the click handled.
                return true
            }
            resString(R.string.preference_key_themes_action_color) -> {
                val dialog = ColorPickerDialog(activity)
                dialog.setOnColorSelectedListener(object : ColorPickerDialog.OnColorSelectedListener {
                    override fun onColorSelected(color: Colorful.ThemeColor?) {
                        Colorful.config(activity)
                                .accentColor(color)
                                .apply()
                        // Same as the primary color branch, but sets the accent color.
                        activity.recreate()
                    }
                })
                dialog.show()
                return true
            }
            else -> super.onPreferenceTreeClick(preferenceScreen, preference)
        }
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        // Runs after the start; a missing component or unknown class throws inside the try and is
        // swallowed, leaving the default animation.
        super.startActivity(intent, options)
        try {
            var className = intent?.component?.className
            val clz = Class.forName(className)
            if (clz.isAnnotationPresent(Backable::class.java)) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        // Mirrors startActivity for starts that expect a result.
        super.startActivityForResult(intent, requestCode, options)
        try {
            var className = intent?.component?.className
            val clz = Class.forName(className)
            if (clz.isAnnotationPresent(Backable::class.java)) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
