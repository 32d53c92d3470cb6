/*
 * Configures an optional toolbar and annotation-driven slide transitions for activities. Each
 * setContentView overload calls initToolbarAndKeyboard, whose read of toolbar runs the one-time
 * toolbar setup. Launching a Backable activity plays the open animation, and a Backable activity
 * plays the close animation in finish.
 */
package net.idik.core.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import net.idik.artemis.R
import net.idik.core.base.annotation.AutoHideKeyboard
import net.idik.core.base.annotation.Backable
import net.idik.core.base.rx.RxActivity

abstract class BaseActivity : RxActivity() {

    /**
     * Runs once and caches its result, null included, so toolbar must not be read before the
     * layout is set. A view with id toolbar becomes the support action bar, and a Backable
     * subclass also gets an up arrow that calls onBackPressed.
     */
    private val toolbarLazy: Lazy<Toolbar?> = lazy {
        val tb: Toolbar? = findViewById(R.id.toolbar)
        if (tb != null) {
            setSupportActionBar(tb)
            if (javaClass.isAnnotationPresent(Backable::class.java)) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                tb.setNavigationOnClickListener {
                    onBackPressed()
                }
            }
        }
        tb
    }

    protected val toolbar: Toolbar? by toolbarLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar setup runs only after the layout is attached, so findViewById can find the
     * toolbar.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbarAndKeyboard()
    }

    private fun initToolbarAndKeyboard() {
        // Read only to trigger the lazy initializer; the value is discarded.
        toolbar
        if (javaClass.isAnnotationPresent(AutoHideKeyboard::class.java)) {
            //TODO auto hide keyboard
        }
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initToolbarAndKeyboard()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initToolbarAndKeyboard()
    }

    /**
     * The transition is set after the launch call so that it replaces the default animation. A
     * null intent, missing component or unloadable class makes forName throw, and the catch then
     * skips the animation.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(intent, options)
        try {
            val className = intent?.component?.className
            val clazz: Class<*> = Class.forName(className)
            if (clazz.isAnnotationPresent(Backable::class.java)) {
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Same Backable check as startActivity, for launches that return a result.
     */
    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        try {
            val className = intent?.component?.className
            val clazz: Class<*> = Class.forName(className)
            if (clazz.isAnnotationPresent(Backable::class.java)) {
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun finish() {
        super.finish()
        // Checks this activity's own class rather than a target, so a Backable screen closes with
        // the matching close pair.
        if (this.javaClass.isAnnotationPresent(Backable::class.java)) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit)
        }
    }

}
