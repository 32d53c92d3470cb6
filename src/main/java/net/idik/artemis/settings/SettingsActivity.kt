/*
 * Hosts the settings screen by inflating activity_settings, and callers get a launch Intent
 * through the companion's newIntent. @Backable marks it for code that checks that annotation, as
 * SettingsFragment does when starting activities.
 */
package net.idik.artemis.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.idik.artemis.R
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import org.jetbrains.anko.intentFor

@Backable
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
    }

    companion object {

        fun newIntent(context: Context): Intent =
                context.intentFor<SettingsActivity>()

    }
}
