/*
 * Builds a grid of tool buttons that edit Markdown text in an EditText. Each entry in the items
 * array becomes one inflated cell, in array order, with a tinted icon and an action. Actions wrap
 * the caret or selection in Markdown syntax, undo or redo through the historian, delete, or move
 * the caret. Insert actions go through insertInline, insertLine or insertBlock, which pad the
 * snippet with spaces or newlines and then place the caret inside it, and most of them then ask
 * controllerView to hide the panel. The selection button's view doubles as shared state: its
 * selected flag is passed to every movement action.
 */
package net.idik.artemis.editor.assistant

import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.GridLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import net.idik.artemis.R
import net.idik.artemis.editor.historian.EditHistorian
import net.idik.utils.VibrateUtils
import net.idik.utils.extensions.moveCursor
import net.idik.utils.extensions.moveCursorDown
import net.idik.utils.extensions.moveCursorLeft
import net.idik.utils.extensions.moveCursorRight
import net.idik.utils.extensions.moveCursorUp
import net.idik.utils.extensions.startInsertionActionMode
import net.idik.utils.extensions.startSelectionActionMode
import net.idik.utils.extensions.attrColor

class InputPanel @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned by the owner after construction; buttons are built in init, but these are read only
     * when a button is pressed, so pressing one before they are set throws.
     */
    lateinit var editText: EditText
    lateinit var controllerView: EditorAssistantView
    lateinit var editHistorian: EditHistorian

    /**
     * Characters the two word-jump buttons treat as word boundaries, each character on its own,
     * including space, tab, newline and full-width punctuation.
     */
    private val punctuation = " !@#\$%^&*()_+-=[];\'{}:\"<>?,./`~，。；\'】【「」：——=\n\t"
    /**
     * Resolved on first use, which is the first icon set in buildButtons, then applied to every
     * icon with SRC_ATOP.
     */
    private val iconColor by lazy { attrColor(android.R.attr.textColorPrimary, context) }

    /**
     * The cell inflated for the SelectionItem, assigned in buildButtons; its isSelected flag is
     * the selection-mode switch read by the movement actions and set by onShow.
     */
    private lateinit var selectionModeView: View

    /**
     * One entry per grid cell, in display order; it is initialized before init runs buildButtons
     * because property initializers and init blocks run top to bottom.
     */
    private val items: Array<PanelItem> = arrayOf(
            PanelItem(R.drawable.icon_editor_header_1) {
                // Offset 2 puts the caret after "# "; insertBlock raises it by however many
                // newlines it prepends.
                insertBlock("# ", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_header_2) {
                insertBlock("## ", 3)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_header_3) {
                insertBlock("### ", 4)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_header_4) {
                insertBlock("#### ", 5)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_undo) {
                editHistorian.undo()
            },
            PanelItem(R.drawable.icon_editor_redo) {
                editHistorian.redo()
            },
            RepeatItem(R.drawable.icon_editor_delete) {
                // Handles either order of selection bounds; with a bare caret at 0 nothing is
                // deleted.
                val start = editText.selectionStart
                val end = editText.selectionEnd
                if (start > end) { // selection delete
                    editText.text.delete(end, start)
                } else if (start < end) { // selection delete
                    editText.text.delete(start, end)
                } else if (end > 0) { // pre-character delete
                    editText.text.delete(end - 1, end)
                }
            },
            PanelItem(R.drawable.icon_editor_image) {
                // Offset 2 lands the caret between the square brackets.
                insertBlock("![]()", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_link) {
                insertInline("[]()", 1)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_quote) {
                insertBlock("> ", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_divider_line) {
                // Offset -1 tells the insert helpers to skip setSelection, leaving the caret where
                // the replace puts it.
                insertBlock("----", -1)
                dismissPanel()
            },
            SelectionItem(R.drawable.icon_editor_selection),
            PanelItem(R.drawable.icon_editor_select_all) {
                // When everything is already selected, a second press collapses the selection to
                // the end; on empty text this check is already true, so it only sets the caret at
                // 0.
                if (editText.selectionStart == 0 && editText.selectionEnd == editText.length()) {
                    editText.setSelection(editText.length())
                } else {
                    editText.selectAll()
                    editText.startSelectionActionMode()
                }
            },
            PanelItem(),
            PanelItem(R.drawable.icon_editor_bold) {
                insertInline("****", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_strikethrough) {
                insertInline("~~~~", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_italic) {
                insertInline("**", 1)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_code_inline) {
                insertInline("``", 1)
                dismissPanel()
            },
            RepeatItem(R.drawable.icon_move_leftest) {
                // Scans left from the caret to the nearest boundary character and stops just after
                // it, so the caret lands at the word start; with no boundary it reaches 0.
                // Example: in "foo bar" with the caret at 7 the scan finds the space at 3 and
                // moves to 4.
                val index = Math.max(editText.selectionEnd, 0)
                if (index != 0) {
                    var i = index
                    while (i > 0) {
                        if (punctuation.contains(editText.text[--i])) {
                            // If the boundary sits right before the caret, step back onto it so
                            // each press makes progress: from 4 in "foo bar" the caret moves to 3.
                            i = if (++i == index) {
                                --i
                            } else {
                                i
                            }
                            break
                        }
                    }
                    editText.moveCursor(i, selectionModeView.isSelected)
                }
            },
            RepeatItem(R.drawable.icon_move_up) {
                editText.moveCursorUp(selectionModeView.isSelected)
            },
            RepeatItem(R.drawable.icon_move_rightest) {
                // Scans right to the first boundary at or after the caret and stops before it;
                // with no boundary it stops at the text end. Example: in "foo bar" from 4 it scans
                // to 7.
                val index = Math.max(editText.selectionEnd, 0)
                if (index < editText.length()) {
                    var i = index
                    while (i < editText.length()) {
                        if (punctuation.contains(editText.text[i])) {
                            break
                        }
                        ++i
                    }
                    // A caret already on a boundary moves one past it, so from 3 in "foo bar" it
                    // goes to 4.
                    i = if (i == index) {
                        ++i
                    } else {
                        i
                    }
                    editText.moveCursor(i, selectionModeView.isSelected)
                }
            },
            PanelItem(R.drawable.icon_editor_unorder_list) {
                // insertLine puts the marker on its own line; offset 2 leaves the caret after "*
                // ".
                insertLine("* ", 2)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_order_list) {
                insertLine("1. ", 3)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_task) {
                // Offset 3 puts the caret between the brackets.
                insertLine("- [] ", 3)
                dismissPanel()
            },
            PanelItem(R.drawable.icon_editor_code) {
                // Offset 4 puts the caret on the empty line between the fences.
                insertBlock("```\n\n```", 4)
                dismissPanel()
            },
            RepeatItem(R.drawable.icon_move_left) {
                editText.moveCursorLeft(1, selectionModeView.isSelected)
            },
            RepeatItem(R.drawable.icon_move_down) {
                editText.moveCursorDown(selectionModeView.isSelected)
            },
            RepeatItem(R.drawable.icon_move_right) {
                editText.moveCursorRight(1, selectionModeView.isSelected)
            }
    )

    init {
        // Inflated first because buildButtons looks up R.id.gridLayout inside this layout.
        View.inflate(context, R.layout.view_assistant_panel, this)

        buildButtons()
    }

    /**
     * Initialized after init has run, which works because only the repeat listeners read it, and
     * only on a touch.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Describes a cell: a null iconRes leaves the icon unset and a null onClick means no listener
     * is attached.
     */
    private open class PanelItem(val iconRes: Int? = null, val onClick: ((View) -> Unit)? = null) {
        fun invokeClick(view: View) {
            onClick?.invoke(view)
        }
    }
    /**
     * Marker type: buildButtons gives these a hold-to-repeat touch listener instead of a click
     * listener.
     */
    private class RepeatItem(iconRes: Int?, onClick: ((View) -> Unit)?) : PanelItem(iconRes, onClick)
    /**
     * Inner so its action can reach editText; it toggles the clicked view's selected flag,
     * collapsing the selection to its end when turned off and starting the insertion action mode
     * when turned on.
     */
    private inner class SelectionItem(iconRes: Int) : PanelItem(iconRes, {
        it.isSelected = !it.isSelected
        if (!it.isSelected) {
            editText.setSelection(editText.selectionEnd)
        } else {
            editText.startInsertionActionMode()
        }
    })

    private fun dismissPanel() {
        controllerView.hidePanel()
    }

    /**
     * Replaces the selection, or inserts at the caret, with content. It adds a leading space when
     * the previous character is not a space, and a trailing one when the next is not a space or
     * the text ends. The caret then goes to start plus cursorOffset, plus one for a leading space.
     * Example: "ab", caret 2, ("****", 2) gives "ab **** " with the caret at 5.
     */
    private fun insertInline(content: CharSequence, cursorOffset: Int) {
        var start = Math.max(editText.selectionStart, 0)
        var end = Math.max(editText.selectionEnd, 0)
        var insertText = content
        var offset = cursorOffset

        // Bounds can arrive in either order; swapping keeps replace and the neighbour checks
        // working on start <= end.
        if (start > end) {
            val loc = start
            start = end
            end = loc
        }

        if (start > 0 && editText.text[start - 1] != ' ') {
            if (offset != -1) {
                ++offset
            }
            insertText = " $insertText"
        }

        if (editText.text.length <= end || editText.text[end] != ' ') {
            insertText = "$insertText "
        }

        editText.text.replace(start, end, insertText)

        if (offset != -1) {
            editText.setSelection(start + offset)
        }
    }

    /**
     * Same as insertInline but pads with newlines so the snippet stands on its own line. Example:
     * "abc", caret 3, ("* ", 2) gives "abc\n* \n" with the caret at 6, after "* ".
     */
    private fun insertLine(content: CharSequence, cursorOffset: Int) {
        var start = Math.max(editText.selectionStart, 0)
        var end = Math.max(editText.selectionEnd, 0)
        var insertText = content
        var offset = cursorOffset

        if (start > end) {
            val loc = start
            start = end
            end = loc
        }

        if (start > 0 && editText.text[start - 1] != '\n') {
            if (offset != -1) {
                ++offset
            }
            insertText = "\n$insertText"
        }

        if (editText.length() <= end || editText.text[end] != '\n') {
            insertText = "$insertText\n"
        }

        editText.text.replace(start, end, insertText)

        if (offset != -1) {
            editText.setSelection(start + offset)
        }
    }

    /**
     * Like insertInline, but aims for a blank line on both sides: it counts newlines already
     * before start, up to two, prepends the missing ones and raises the offset by that count.
     * Example: "abc", caret 3, ("# ", 2) gives "abc\n\n# " with the caret at 7.
     */
    private fun insertBlock(content: CharSequence, cursorOffset: Int) {
        var start = Math.max(editText.selectionStart, 0)
        var end = Math.max(editText.selectionEnd, 0)
        var insertText = content
        var offset = cursorOffset

        if (start > end) {
            val loc = start
            start = end
            end = loc
        }

        if (start > 0) {
            // At position 1 only one preceding character exists, so a newline there is taken as
            // enough and nothing is added; this also avoids reading start - 2.
            if (start == 1) {
                if (editText.text[start - 1] != '\n') {
                    if (offset != -1) {
                        offset += 2
                    }
                    insertText = "\n\n$insertText"
                }
            } else {
                if (editText.text[start - 1] != '\n') {
                    if (offset != -1) {
                        offset += 2
                    }
                    insertText = "\n\n$insertText"
                } else {
                    if (editText.text[start - 2] != '\n') {
                        if (offset != -1) {
                            ++offset
                        }
                        insertText = "\n$insertText"
                    }
                }
            }
        }

        // With two or more characters after end, append whatever is missing of two newlines.
        if (editText.length() > end + 1) {
            if (editText.text[end] != '\n') {
                insertText = "$insertText\n\n"
            } else if (editText.text[end + 1] != '\n') {
                insertText = "$insertText\n"
            }
        } else if (editText.length() > end) {
            insertText = if (editText.text[end] != '\n') {
                "$insertText\n\n"
            } else {
                "$insertText\n"
            }
        }

        editText.text.replace(start, end, insertText)

        if (offset != -1) {
            editText.setSelection(start + offset)
        }
    }

    fun onShow() {
        // Turns the selection-mode switch on whenever text is already selected when the panel
        // opens, and off otherwise.
        selectionModeView.isSelected = editText.hasSelection()
    }

    fun onHide() {

    }

    private fun buildButtons() {
        for (item in items) {
            // Inflated with the grid as parent for layout params but not attached; addView at the
            // end appends it, so cells follow array order.
            val view = LayoutInflater.from(context).inflate(R.layout.item_assistant_panel, findViewById<GridLayout>(R.id.gridLayout), false)

            if (item is SelectionItem) {
                selectionModeView = view
            }

            if (item.iconRes != null) {
                view.findViewById<ImageView>(R.id.icon).setImageResource(item.iconRes)
                view.findViewById<ImageView>(R.id.icon).setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
            }

            if (item.onClick != null) {
                if (item is RepeatItem) {
                    // Repeats the action while the button is held down
                    view.setOnTouchListener(object : OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            when (event.action and MotionEvent.ACTION_MASK) {
                                // The action fires once at once, then after 500 ms and every 100
                                // ms after that, each run rescheduling itself.
                                MotionEvent.ACTION_DOWN -> {
                                    v.isPressed = true
                                    VibrateUtils.vibrate(view.context, 40)
                                    item.invokeClick(v)
                                    handler.postDelayed(object : Runnable {
                                        override fun run() {
                                            item.invokeClick(v)
                                            handler.postDelayed(this, 100)
                                        }
                                    }, 500)
                                }
                                // Up or cancel clears every pending runnable on the handler, which
                                // holds only these repeats; moves are ignored, so sliding off the
                                // button keeps repeating.
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    v.isPressed = false
                                    handler.removeCallbacksAndMessages(null)
                                }
                            }
                            // Returning true consumes the whole gesture, so the view's own click
                            // handling never runs for repeat buttons.
                            return true
                        }
                    })
                } else {
                    view.setOnClickListener(object : OnClickListener {
                        override fun onClick(v: View) {
                            // The inflated view is passed on, which is the view SelectionItem
                            // toggles.
                            VibrateUtils.vibrate(view.context, 40)
                            item.invokeClick(view)
                        }
                    })
                }
            }
            findViewById<GridLayout>(R.id.gridLayout).addView(view)
        }
    }

}
