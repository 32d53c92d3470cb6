/*
 * Inflates the about layout in a backable activity; callers open it through the intent the
 * companion factory builds.
 */
package net.idik.artemis.settings.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.idik.artemis.R
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class AboutMeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No views are bound in code, so the screen shows only what the layout holds.
        setContentView(R.layout.activity_aboutme)
    }

    companion object {

        /**
         * Builds an intent that starts [AboutMeActivity].
         */
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, AboutMeActivity::class.java, arrayOf())
    }
}
