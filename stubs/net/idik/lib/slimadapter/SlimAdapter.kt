// Stand-in for net.idik.lib.slimadapter.SlimAdapter: a RecyclerView adapter that binds each item through the injector registered for its type.
package net.idik.lib.slimadapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector
import java.lang.reflect.ParameterizedType

open class SlimAdapter : RecyclerView.Adapter<SlimAdapter.SlimViewHolder>() {

    /**
     * type is null when the injector (e.g. a lambda) does not name its data class; such an
     * injector takes any item that no typed one takes.
     */
    private class Entry(val layoutRes: Int, val injector: SlimInjector<Any?>, val type: Class<*>?)

    private val entries = ArrayList<Entry>()

    /**
     * Null until the first updateData.
     */
    val data: List<Any?>?
        get() = items

    private var items: ArrayList<Any?>? = null

    @Suppress("UNCHECKED_CAST")
    open fun <T> register(@LayoutRes layoutRes: Int, injector: SlimInjector<T>): SlimAdapter {
        val type = injector.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
                .firstOrNull { it.rawType == SlimInjector::class.java }
                ?.actualTypeArguments?.get(0) as? Class<*>
        entries.add(Entry(layoutRes, injector as SlimInjector<Any?>, type))
        return this
    }

    open fun updateData(data: List<*>?): SlimAdapter {
        items = data?.let { ArrayList(it) }
        notifyChanged()
        return this
    }

    internal fun appendData(more: List<*>) {
        items = (items ?: ArrayList()).apply { addAll(more) }
        notifyChanged()
    }

    internal open fun notifyChanged() = notifyDataSetChanged()

    fun attachTo(recyclerView: RecyclerView): SlimAdapter {
        recyclerView.adapter = this
        return this
    }

    open fun getItem(position: Int): Any? = items?.get(position)

    override fun getItemCount() = items?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        var index = entries.indexOfFirst { it.type != null && it.type.isInstance(item) }
        if (index < 0) index = entries.indexOfFirst { it.type == null }
        check(index >= 0) { "No injector registered for ${item?.javaClass?.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SlimViewHolder(
            LayoutInflater.from(parent.context).inflate(entries[viewType].layoutRes, parent, false))

    override fun onBindViewHolder(holder: SlimViewHolder, position: Int) {
        entries[holder.itemViewType].injector.onInject(getItem(position), holder.injector)
    }

    class SlimViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val injector = DefaultViewInjector(itemView)
    }

    companion object {
        @JvmStatic
        fun create() = SlimAdapter()

        @JvmStatic
        fun <A : SlimAdapter> create(clazz: Class<A>): A = clazz.getDeclaredConstructor().newInstance()
    }
}
