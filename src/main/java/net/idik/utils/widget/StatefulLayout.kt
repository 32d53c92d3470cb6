package net.idik.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import net.idik.artemis.R

/**
 * Shows its children as the content, or a loading, empty or error view in their place.
 */
class StatefulLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var state = STATE_CONTENT
        private set

    private val loadingView: View by lazy { addStateView(ProgressBar(context)) }

    private val emptyView: View by lazy {
        addStateView(TextView(context).apply { setText(R.string.stateful_empty_text) })
    }

    private val retryButton: Button by lazy { Button(context).apply { setText(R.string.stateful_retry_text) } }

    private val errorView: View by lazy {
        addStateView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(TextView(context).apply { setText(R.string.stateful_error_text) })
            addView(retryButton)
        })
    }

    private val stateViews = arrayListOf<View>()

    private fun addStateView(view: View): View {
        stateViews += view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return view
    }

    fun showLoading() = show(STATE_LOADING, loadingView)

    fun showEmpty() = show(STATE_EMPTY, emptyView)

    fun showContent() = show(STATE_CONTENT, null)

    /**
     * The retry button runs the listener.
     */
    fun showError(retry: View.OnClickListener?) {
        retryButton.setOnClickListener(retry)
        show(STATE_ERROR, errorView)
    }

    private fun show(state: Int, stateView: View?) {
        this.state = state
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val visible = if (child in stateViews) child === stateView else stateView == null
            child.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val STATE_CONTENT = 0
        const val STATE_LOADING = 1
        const val STATE_EMPTY = 2
        const val STATE_ERROR = 3
    }
}
