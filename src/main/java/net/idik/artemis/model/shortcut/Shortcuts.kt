/*
 * Builds the assistant bar's keys on every read. Fresh defaults are patched with the state and
 * sortId saved in Pref, matched by label. Each public list filters by state and sorts by sortId.
 * updateShortcuts saves new Shortcut copies of the given keys.
 */
package net.idik.artemis.model.shortcut

import net.idik.artemis.R
import net.idik.core.Pref

/**
 * The assistant bar's shortcuts, with the states and order saved in Pref over the defaults.
 */
object Shortcuts {

    private fun defaults(): List<Shortcut> {
        val labels = listOf("#", ">", "*", ".", "_", "-", "~", "!", "[", "(", "|", ":", "`", "/")
        // The two pinned icon keys take sortIds 0 and 1, so the text keys start at 2: "#" gets 2
        // and "/" gets 15.
        return listOf<Shortcut>(
                IconShortcut("\u2b05\ufe0e\ufe0f", R.drawable.icon_move_left, 2, 0),
                IconShortcut("\u27a1", R.drawable.icon_move_right, 2, 1)
        ) + labels.mapIndexed { i, label -> Shortcut(label, 1, i + 2) }
    }

    private val items: List<Shortcut>
        get() {
            // Saved entries whose label is not among the defaults are ignored. If a label is saved
            // twice, the last entry wins.
            val saved = Pref.shortcuts.associateBy { it.label }
            return defaults().onEach { shortcut ->
                saved[shortcut.label]?.let {
                    shortcut.state = it.state
                    shortcut.sortId = it.sortId
                }
            }
        }

    val pinnedItems: List<Shortcut> get() = itemsIn(2)

    val enableItems: List<Shortcut> get() = itemsIn(1)

    val disableItems: List<Shortcut> get() = itemsIn(0)

    private fun itemsIn(state: Int) = items.filter { it.state == state }.sortedBy { it.sortId }

    fun updateShortcuts(list: List<Shortcut>) {
        Pref.shortcuts = list.map { Shortcut(it.label, it.state, it.sortId) }
    }
}
