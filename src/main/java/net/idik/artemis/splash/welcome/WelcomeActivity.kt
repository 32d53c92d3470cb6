/*
 * Shows three image slides in an intro pager with fade transitions and no skip button, so the user
 * must reach the end and press done, which closes the activity.
 */
package net.idik.artemis.splash.welcome

import android.os.Bundle
import android.support.v4.app.Fragment
import com.github.paolorotolo.appintro.AppIntro2
import net.idik.artemis.R

class WelcomeActivity : AppIntro2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addSlide(IntroFragment.newInstance(R.drawable.intro_1))
        addSlide(IntroFragment.newInstance(R.drawable.intro_2))
        addSlide(IntroFragment.newInstance(R.drawable.intro_3))
        setFadeAnimation()
        showSkipButton(false)
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // Finishing reveals whatever activity lies beneath, which is MainActivity when started
        // from the splash screen.
        finish()
    }
}
