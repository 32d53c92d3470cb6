/*
 * Shows every shortcut in one draggable list, grouped under three header strings (pinned, enabled,
 * disabled), and saves the order and grouping when the activity stops. buildItems flattens the
 * three Shortcuts lists into one mixed list of header strings and Shortcut objects.
 * ShortcutAdapter tells the two kinds apart by type, and GestureManager adds vertical drag
 * reordering. saveShortcuts then walks the final list: each shortcut takes its state from the
 * header it sits under and its sortId from its position, and the list goes to
 * Shortcuts.updateShortcuts.
 */
package net.idik.artemis.settings.editor

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager
import com.thesurix.gesturerecycler.GestureViewHolder
import kotlinx.android.synthetic.main.activity_shortcut_setting.*
import net.idik.artemis.R
import net.idik.artemis.model.shortcut.IconShortcut
import net.idik.artemis.model.shortcut.Shortcut
import net.idik.artemis.model.shortcut.Shortcuts
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.utils.extensions.attrColor
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class ShortcutSettingActivity : BaseActivity() {

    private lateinit var gestureManager: GestureManager
    private lateinit var adapter: ShortcutAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortcut_setting)

        // Data is set before the adapter is attached, so the list is complete on first layout.
        adapter = ShortcutAdapter()
        adapter.setData(buildItems())
        with(recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ShortcutSettingActivity)
            adapter = this@ShortcutSettingActivity.adapter
        }

        // Built after the adapter is attached; rows move only up or down, by long press or by a
        // handle, and swiping is off.
        gestureManager = GestureManager.Builder(recyclerView)
                .setSwipeEnabled(false)
                .setLongPressDragEnabled(true)
                .setManualDragEnabled(true)
                .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
                .build()
    }


    /**
     * The three headers must stay in this order and be the only String items, because
     * saveShortcuts counts String items to know which section each shortcut is in.
     */
    private fun buildItems(): ArrayList<Any> {
        val items = arrayListOf<Any>()
        items.add(getString(R.string.shortcut_settings_header_pinned))
        items.addAll(Shortcuts.pinnedItems)
        items.add(getString(R.string.shortcut_settings_header_enable))
        items.addAll(Shortcuts.enableItems)
        items.add(getString(R.string.shortcut_settings_header_disable))
        items.addAll(Shortcuts.disableItems)
        return items
    }

    override fun onStop() {
        saveShortcuts()
        super.onStop()
    }


    private fun saveShortcuts() {
        val list = arrayListOf<Shortcut>()
        // Starts at -1 so the first header moves it to section 0.
        var section = -1
        adapter.data.forEachIndexed { index, item ->
            when (item) {
                is String -> section++
                is Shortcut -> {
                    // section after the pinned header -> 2, enabled header -> 1, disabled header -> 0
                    when (section) {
                        0 -> item.state = 2
                        1 -> item.state = 1
                        2 -> item.state = 0
                    }
                    // sortId is the index in the whole list, headers included. For example,
                    // [Pinned, A, Enabled, B, C, Disabled, D] gives A state 2 and sortId 1, B and
                    // C state 1 and sortIds 3 and 4, and D state 0 and sortId 6.
                    item.sortId = index
                    list += item
                }
            }
        }
        // Only shortcuts are passed on; the header strings are dropped.
        Shortcuts.updateShortcuts(list)
    }


    /**
     * Items are typed as Any because header strings and Shortcut objects share one list.
     */
    inner class ShortcutAdapter : GestureAdapter<Any, GestureViewHolder>() {

        private val headerViewType = 1
        private val shortcutViewType = 2


        /**
         * Any view type other than the shortcut type gets a header holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GestureViewHolder {
            return if (viewType == shortcutViewType) {
                ShortcutViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_shortcut_setting_data, parent, false))
            } else {
                HeaderViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_shortcut_setting_header, parent, false))
            }
        }

        override fun onBindViewHolder(holder: GestureViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            val data = getItem(position)
            // IconShortcut is tested first, so an item that matches both checks shows its icon,
            // not its label.
            if (data is IconShortcut) {
                with(holder as ShortcutViewHolder) {
                    // INVISIBLE keeps the label's space in icon rows, while label rows remove the
                    // icon entirely with GONE.
                    labelView.visibility = View.INVISIBLE
                    with(iconImageView) {
                        visibility = View.VISIBLE
                        setImageResource(data.iconRes)
                        // The icon is tinted with the theme's primary text color through SRC_ATOP.
                        setColorFilter(attrColor(android.R.attr.textColorPrimary, this@ShortcutSettingActivity),
                                PorterDuff.Mode.SRC_ATOP)
                    }
                }
            } else if (data is Shortcut) {
                with(holder as ShortcutViewHolder) {
                    labelView.visibility = View.VISIBLE
                    iconImageView.visibility = View.GONE
                    labelView.text = data.label
                }
            } else if (data is String) {
                (holder as HeaderViewHolder).titleView.text = data
            }

        }

        override fun getItemViewType(position: Int): Int {
            // Anything that is not a String is treated as a shortcut row.
            return if (getItem(position) is String) headerViewType else shortcutViewType
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // Refusing position 0 keeps the pinned header at the top, so saveShortcuts always
            // meets that header before any shortcut; shortcuts can still cross the other headers
            // to change group.
            if (toPosition == 0) {
                return false
            }
            return super.onItemMove(fromPosition, toPosition)
        }

        override fun move(fromPosition: Int, toPosition: Int): Boolean {
            return super.move(fromPosition, toPosition)
        }
    }

    class ShortcutViewHolder(itemView: View) : GestureViewHolder(itemView) {
        val labelView: TextView = itemView.findViewById<TextView>(R.id.label)!!
        val iconImageView: ImageView = itemView.findViewById<ImageView>(R.id.iconImageView)!!

        /**
         * Shortcut rows can be dragged, and only vertically given the manager's flags; header rows
         * refuse drag in HeaderViewHolder.
         */
        override fun canDrag(): Boolean {
            return true
        }

        override fun canSwipe(): Boolean {
            return false
        }

        /**
         * The handle view that starts a manual drag; findViewById yields null if the layout lacks
         * it.
         */
        override fun getDraggableView(): View? {
            return itemView.findViewById<ImageView>(R.id.draggableView)
        }
    }

    class HeaderViewHolder(view: View) : GestureViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.title)!!

        override fun canDrag(): Boolean {
            return false
        }

        override fun canSwipe(): Boolean {
            return false
        }

    }

    companion object {
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, ShortcutSettingActivity::class.java, emptyArray())
    }
}
