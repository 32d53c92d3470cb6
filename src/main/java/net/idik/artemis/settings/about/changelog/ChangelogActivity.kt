/*
 * Inflates the changelog layout in a backable activity; the about list's changelog item opens it
 * through the intent its companion factory builds.
 */
package net.idik.artemis.settings.about.changelog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.idik.artemis.R
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class ChangelogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No views are bound in code, so the screen shows only what the layout holds.
        setContentView(R.layout.activity_changelog)
    }

    companion object {

        /**
         * Builds an intent that starts [ChangelogActivity].
         */
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, ChangelogActivity::class.java, arrayOf())
    }
}
