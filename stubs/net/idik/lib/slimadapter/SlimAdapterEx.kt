// Stand-in for net.idik.lib.slimadapter.SlimAdapterEx: a SlimAdapter with an empty-view row and a load-more row.
package net.idik.lib.slimadapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.ViewGroup
import net.idik.lib.slimadapter.ex.loadmore.SlimMoreLoader

open class SlimAdapterEx : SlimAdapter() {

    private var emptyContext: Context? = null
    private var emptyLayoutRes = 0
    private var moreLoader: SlimMoreLoader? = null

    // Taken at each change notice, so the row count holds steady between notices.
    private var showEmpty = false
    private var showLoader = false

    override fun <T> register(@LayoutRes layoutRes: Int, injector: SlimInjector<T>): SlimAdapterEx =
            apply { super.register(layoutRes, injector) }

    /**
     * After an update leaves no data, the layout is shown as the only row.
     */
    fun enableEmptyView(context: Context, @LayoutRes layoutRes: Int): SlimAdapterEx = apply {
        emptyContext = context
        emptyLayoutRes = layoutRes
        notifyChanged()
    }

    /**
     * While loader.hasMore(), the loader is the last row; showing it asks for the next page.
     */
    fun enableLoadMore(loader: SlimMoreLoader): SlimAdapterEx = apply {
        loader.adapter = this
        moreLoader = loader
        notifyChanged()
    }

    override fun notifyChanged() {
        showEmpty = emptyLayoutRes != 0 && data?.isEmpty() == true
        showLoader = !showEmpty && moreLoader?.hasMore() == true
        super.notifyChanged()
    }

    private val dataCount get() = data?.size ?: 0

    override fun getItem(position: Int): Any? = when {
        showEmpty -> null
        showLoader && position == dataCount -> moreLoader
        else -> super.getItem(position)
    }

    override fun getItemCount() = if (showEmpty) 1 else dataCount + (if (showLoader) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        showEmpty -> VIEW_TYPE_EMPTY
        showLoader && position == dataCount -> VIEW_TYPE_LOADER
        else -> super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_EMPTY -> SlimViewHolder(LayoutInflater.from(emptyContext).inflate(emptyLayoutRes, parent, false))
        VIEW_TYPE_LOADER -> SlimViewHolder(moreLoader!!.createRow())
        else -> super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: SlimViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_EMPTY -> Unit
            VIEW_TYPE_LOADER -> moreLoader!!.bindRow(holder.itemView as ViewGroup)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    private companion object {
        const val VIEW_TYPE_EMPTY = -1
        const val VIEW_TYPE_LOADER = -2
    }
}
