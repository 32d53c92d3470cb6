// Stand-in for net.idik.lib.slimadapter.ex.loadmore.SlimMoreLoader: the load-more row of a SlimAdapterEx.
package net.idik.lib.slimadapter.ex.loadmore

import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import net.idik.lib.slimadapter.SlimAdapterEx

abstract class SlimMoreLoader(private val context: Context) {

    internal var adapter: SlimAdapterEx? = null

    private val handler = Handler()
    private val mainThread = android.os.Handler(Looper.getMainLooper())
    private var loading = false
    private var failed = false

    abstract fun hasMore(): Boolean

    /**
     * Asked once each time the row shows, until handler answers with loadCompleted or error.
     */
    abstract fun onLoadMore(handler: Handler?)

    inner class Handler {
        fun loadCompleted(data: List<*>?) {
            loading = false
            adapter?.appendData(data.orEmpty())
        }

        fun error() {
            loading = false
            failed = true
            adapter?.notifyChanged()
        }
    }

    internal fun createRow(): View = FrameLayout(context).apply {
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(TextView(context).apply {
            text = "Loading failed, tap to retry"
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener {
            if (failed) {
                failed = false
                adapter?.notifyChanged()
            }
        }
    }

    internal fun bindRow(row: ViewGroup) {
        row.getChildAt(0).visibility = if (failed) View.GONE else View.VISIBLE
        row.getChildAt(1).visibility = if (failed) View.VISIBLE else View.GONE
        if (!failed && !loading) {
            loading = true
            // Posted, so an answer that comes at once does not change the data during a layout.
            mainThread.post { onLoadMore(handler) }
        }
    }
}
