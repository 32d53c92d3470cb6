/*
 * Gives fragments optional keyboard auto-hiding and the same Backable launch transitions as the
 * activity base. Keyboard hiding is chosen by the fragment's own annotation, and each transition
 * by the annotation on the launched activity's class.
 */
package net.idik.core.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import net.idik.artemis.R
import net.idik.core.base.annotation.AutoHideKeyboard
import net.idik.core.base.annotation.Backable
import net.idik.core.base.rx.RxFragment
import net.idik.utils.keyboard.KeyboardUtils
import org.jetbrains.anko.AnkoLogger

abstract class BaseFragment : RxFragment(), AnkoLogger {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when the fragment has no host activity, since KeyboardUtils needs the activity
        // along with this fragment's root view.
        if (javaClass.isAnnotationPresent(AutoHideKeyboard::class.java) && activity != null) {
            KeyboardUtils.setupAutoHideKeyboard(activity!!, view)
        }
    }

    /**
     * The animation goes through the host activity, and any exception, such as from a missing
     * component, skips it.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(intent, options)

        try {
            val className = intent?.component?.className
            val clazz: Class<*> = Class.forName(className)
            if (clazz.isAnnotationPresent(Backable::class.java)) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same check as startActivity, for launches that return a result.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)

        try {
            val className = intent?.component?.className
            val clazz: Class<*> = Class.forName(className)
            if (clazz.isAnnotationPresent(Backable::class.java)) {
                activity?.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
