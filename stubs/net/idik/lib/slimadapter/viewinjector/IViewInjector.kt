// Stand-in for net.idik.lib.slimadapter.viewinjector.IViewInjector: chained set-up of the views in one row.
package net.idik.lib.slimadapter.viewinjector

import android.support.annotation.IdRes
import android.util.SparseArray
import android.view.View
import android.widget.TextView

interface IViewInjector<VI : IViewInjector<VI>> {
    /**
     * The view with this id inside the row; throws when the row has none.
     */
    fun <V : View> findViewById(@IdRes id: Int): V

    fun text(@IdRes id: Int, text: CharSequence?): VI

    fun clicked(@IdRes id: Int, listener: (View) -> Unit): VI

    fun longClicked(@IdRes id: Int, listener: (View) -> Boolean): VI
}

class DefaultViewInjector(private val row: View) : IViewInjector<DefaultViewInjector> {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    override fun <V : View> findViewById(id: Int): V {
        val view = views.get(id) ?: checkNotNull(row.findViewById<View>(id)) {
            "No view ${row.resources.getResourceName(id)} in the row"
        }.also { views.put(id, it) }
        return view as V
    }

    override fun text(id: Int, text: CharSequence?) = apply { findViewById<TextView>(id).text = text }

    override fun clicked(id: Int, listener: (View) -> Unit) = apply {
        findViewById<View>(id).setOnClickListener(listener)
    }

    override fun longClicked(id: Int, listener: (View) -> Boolean) = apply {
        findViewById<View>(id).setOnLongClickListener(listener)
    }
}
