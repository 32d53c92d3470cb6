package net.idik.core.base

import net.idik.utils.widget.StatefulLayout

/**
 * Puts the content inside a StatefulLayout, so the screen can show loading, empty and error states.
 */
abstract class BaseStatefulActivity : BaseActivity() {

    protected val statefulLayout: StatefulLayout by lazy { StatefulLayout(this) }

    override fun setContentView(layoutResID: Int) {
        layoutInflater.inflate(layoutResID, statefulLayout, true)
        setContentView(statefulLayout)
    }
}
