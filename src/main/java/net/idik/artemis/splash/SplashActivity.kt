/*
 * Routes each launch. When the stored launch count is zero, it opens the main screen with the
 * welcome intro on top; otherwise it opens only the main screen. It then increments the count and
 * closes itself.
 */
package net.idik.artemis.splash

import android.app.Activity
import android.os.Bundle
import net.idik.artemis.main.MainActivity
import net.idik.artemis.splash.welcome.WelcomeActivity
import net.idik.core.Pref
import org.jetbrains.anko.intentFor

class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Pref.launchTime == 0) {
            // The last intent in the array ends up on top, so closing WelcomeActivity returns to
            // MainActivity.
            startActivities(arrayOf(
                    intentFor<MainActivity>(),
                    intentFor<WelcomeActivity>()))
        } else {
            startActivity(intentFor<MainActivity>())
        }
        Pref.launchTime = Pref.launchTime + 1
        // Finishing keeps the splash screen out of the back stack.
        finish()
    }
}
