/*
 * Inflates the theme layout in a backable activity that callers open through the intent its
 * companion factory builds.
 */
package net.idik.artemis.settings.theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.idik.artemis.R
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class ThemesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing else is set up here; the layout alone decides what the screen shows.
        setContentView(R.layout.activity_theme)
    }

    companion object {

        /**
         * Builds an intent that starts [ThemesActivity].
         */
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, ThemesActivity::class.java, arrayOf())
    }
}
