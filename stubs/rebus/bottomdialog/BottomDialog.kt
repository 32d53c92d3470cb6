// Stand-in for rebus.bottomdialog.BottomDialog: a bottom sheet with an optional title and menu entries.
package rebus.bottomdialog

import android.content.Context
import android.support.annotation.MenuRes
import android.support.design.widget.BottomSheetDialog
import android.util.TypedValue
import android.view.MenuInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

class BottomDialog(context: Context?) : BottomSheetDialog(checkNotNull(context)) {

    private val entries = LinearLayout(getContext()).apply { orientation = LinearLayout.VERTICAL }

    private val titleView = row().apply { visibility = View.GONE }

    init {
        entries.addView(titleView)
        setContentView(entries)
    }

    fun title(title: String): BottomDialog = apply {
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    /**
     * Adds the visible items of the menu as entries; a tap closes the dialog, then calls
     * onItemClick with the item's id.
     */
    fun inflateMenu(@MenuRes menuRes: Int, onItemClick: (Int) -> Unit): BottomDialog {
        val menu = PopupMenu(context, entries).menu
        MenuInflater(context).inflate(menuRes, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (!item.isVisible) continue
            entries.addView(row().apply {
                text = item.title
                setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
                compoundDrawablePadding = dp(16)
                val background = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)
                setBackgroundResource(background.resourceId)
                setOnClickListener {
                    dismiss()
                    onItemClick(item.itemId)
                }
            })
        }
        return this
    }

    private fun row() = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setPadding(dp(16), dp(12), dp(16), dp(12))
    }

    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()
}
