/*
 * Shows a bar of shortcut buttons that edit a target EditText, plus a panel that can be toggled
 * and whose height is set through keyboardHeight. Setting targetEditor binds the panel and a new
 * EditHistorian to that editor. Each shortcut reads targetEditor only when it fires, so buttons
 * built in init follow later changes of editor. A click inserts the shortcut's content or runs its
 * action. Pressing a shortcut moves the cursor forward to the nearest matching character, and
 * releasing it moves the cursor back. OnTogglePanelListener is told whenever the panel is shown or
 * hidden.
 */
package net.idik.artemis.editor.assistant

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.fragment_editor_assitant.view.*
import net.idik.artemis.R
import net.idik.artemis.editor.ShortcutItemView
import net.idik.artemis.editor.historian.EditHistorian
import net.idik.utils.extensions.moveCursorLeft
import net.idik.utils.extensions.moveCursorRight
import kotlin.jvm.JvmOverloads

class EditorAssistantView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * None of these entries pass touchUpAction or touchDownAction, so pressing and releasing any
     * button uses the default cursor hops, with content as the set of characters to match. The
     * bracket entries set content to the pair, so they match either bracket.
     */
    private val shortcuts = arrayOf(
            Shortcut("\u2b05\ufe0e\ufe0f", action = { it.moveCursorLeft(1) }),
            Shortcut("\u27a1", action = { it.moveCursorRight(1) }),
            Shortcut("#"),
            Shortcut(">"),
            Shortcut("*"),
            Shortcut("."),
            Shortcut("_"),
            Shortcut("-"),
            Shortcut("~"),
            Shortcut("!"),
            Shortcut("[", "[]", action = {
                it.text.replace(it.selectionStart, it.selectionEnd, "[]")
                it.setSelection(it.selectionStart - 1)
            }),
            Shortcut("(", "()", action = {
                it.text.replace(it.selectionStart, it.selectionEnd, "()")
                it.setSelection(it.selectionStart - 1)
            }),
            Shortcut("|"),
            Shortcut(":"),
            Shortcut("`"),
            Shortcut("/")
    )
    /**
     * The field is stored first, so assigning null clears the target. The panel keeps its old
     * editText and historian.
     */
    var targetEditor : EditText? = null
    set(value) {
        field = value
        value ?: return
        panel.editText = value
        panel.editHistorian = EditHistorian(value)
    }
    var onTogglePanelListener : OnTogglePanelListener? = null
    var keyboardHeight : Int
    get() = panel.height
    set(value) {
        // Skipping an equal height avoids a needless layout pass. requestLayout is needed because
        // changing layoutParams.height alone does not re-measure the panel.
        if (value == panel.height) return
        panel.layoutParams.height = value
        panel.requestLayout()
    }

    init {
        View.inflate(context, R.layout.fragment_editor_assitant, this)
        // Gives the panel a reference back to this view. This must happen after inflate, because
        // panel only exists once the layout is inflated.
        panel.controllerView = this
        moveToNext.setOnClickListener {
            if (panel.visibility != View.VISIBLE) showPanel()
            else hidePanel()
        }
        // A press moves the cursor one place right unless it is already at the end of the text.
        // The release below moves it one place left unless it is at 0.
        moveToNext.onTouchDownListener = {
            targetEditor?.run {
                selectionStart.takeIf { it < this.length() }?.let { it + 1 }?.let { setSelection(it) }
            }
        }
        moveToNext.onTouchUpListener = {
            targetEditor?.run {
                selectionStart.takeIf { it > 0 }?.let { it - 1 }?.let { setSelection(it) }
            }
        }
        populateShortcuts(LayoutInflater.from(context), shortcutContainer)
    }

    private fun populateShortcuts(inflater: LayoutInflater?, container: ViewGroup?) {
        // Clearing the container first means a repeated call rebuilds the list instead of adding
        // duplicate buttons.
        container?.removeAllViews()
        shortcuts.forEach { shortcut ->
            val view = inflater?.inflate(R.layout.item_editor_assistant_shortcut, container, false)
            view?.let { itemView ->
                itemView.findViewById<ShortcutItemView>(R.id.labelTextView).let {
                    it.text = shortcut.label
                    // Passes the current targetEditor when the event happens. If it is null,
                    // trigger and the touch handlers return without doing anything.
                    it.setOnClickListener { shortcut.trigger(targetEditor) }
                    it.onTouchDownListener = { shortcut.onTouchDown(targetEditor) }
                    it.onTouchUpListener = { shortcut.onTouchUp(targetEditor) }
                }
            }
            container?.addView(view)
        }
    }

    fun hide() {
        // Hides the whole bar, and leaves the panel invisible for when the bar is shown again.
        visibility = View.GONE
        panel.visibility = View.INVISIBLE
    }

    fun show() {
        // The bar reappears with the panel still closed. The panel opens only through showPanel.
        visibility = View.VISIBLE
        panel.visibility = View.INVISIBLE
    }

    fun hidePanel() {
        panel.onHide()
        panel.visibility = View.INVISIBLE
        onTogglePanelListener?.onToggle(false)

    }

    fun showPanel() {
        panel.onShow()
        // The listener is told before the panel becomes visible. In hidePanel, it is told after
        // the panel is hidden.
        onTogglePanelListener?.onToggle(true)
        panel.visibility = View.VISIBLE

    }

    /**
     * content defaults to label, so it is null only when a caller passes null explicitly.
     */
    private class Shortcut(val label: String, private val content: String? = label, private val touchUpAction : ((EditText) -> Unit)? = null, private val touchDownAction : ((EditText) -> Unit)? = null, private val action: ((EditText) -> Unit)? = null) {
        fun trigger(text: EditText?) {
            text ?: return
            // When selectionStart is -1, the cursor is put at 0 first, so the replace calls and
            // hops below get a valid index.
            if (text.selectionStart == -1) {
                text.setSelection(0)
            }
            if (action == null) {
                text.text.replace(text.selectionStart, text.selectionEnd, content)
            } else {
                action.invoke(text)
            }
        }

        fun onTouchDown(text: EditText?) {
            text ?: return
            if (text.selectionStart == -1) {
                text.setSelection(0)
            }
            if(touchDownAction == null){
                text.moveCursorForward(content)
            }else{
                touchDownAction.invoke(text)
            }
        }

        fun onTouchUp(text: EditText?) {
            text ?: return
            if (text.selectionStart == -1) {
                text.setSelection(0)
            }
            if(touchUpAction == null){
                text.moveCursorBackward(content)
            }else{
                touchUpAction.invoke(text)
            }
        }

        // Moves the cursor back to the nearest matching character (or bracket/separator when no chars are given).
        private fun EditText.moveCursorBackward(chars: String?) {
            // Scans from just before the cursor towards 0. If nothing matches, the cursor stays
            // where it is.
            var i = this.selectionStart
            while(i > 0){
                i--
                if (chars == null) {
                    val ch = this.text.get(i)

                    if ("[]{}()>|\n".contains(ch)) {
                        if(i + 1 == this.selectionStart){
                            this.setSelection(i)
                        }else{
                            this.setSelection(i + 1)
                        }
                        break
                    }

                } else {
                    val ch = this.text.get(i)
                    if (chars.contains(ch)) {
                        // A match right before the cursor, or any closing bracket, puts the cursor
                        // before it. Otherwise the cursor goes after it. For example, with "a#bc",
                        // cursor 4 and chars "#", the scan hits '#' at 1, and the cursor goes to
                        // 2.
                        if(i + 1 == this.selectionStart || ")}]".contains(ch)){
                            this.setSelection(i)
                        }else{
                            this.setSelection(i + 1)
                        }
                        break
                    }
                }

            }

        }

        // Moves the cursor forward to the nearest matching character (or bracket/separator when no chars are given).
        private fun EditText.moveCursorForward(chars: String?) {
            // Scans from the cursor to the end. i has already been advanced past ch when the
            // cursor is set.
            var i = this.selectionStart
            while(i < this.text.length){
                if (chars == null) {
                    val ch = this.text.get(i++);

                    if ("[]{}()>|\n".contains(ch)) {
                        if(i - 1 == this.selectionStart){
                            this.setSelection(i)
                        }else{
                            this.setSelection(i - 1)
                        }
                        break
                    }

                } else {
                    val ch = this.text.get(i++)
                    if (chars.contains(ch)) {
                        // A match at the cursor, or an opening bracket, puts the cursor after it.
                        // Otherwise the cursor goes before it. For example, with "a#b", cursor 0
                        // and chars "#", '#' at 1 puts the cursor at 1.
                        if(i - 1 == this.selectionStart || "({[".contains(ch)){
                            this.setSelection(i)
                        }else{
                            this.setSelection(i - 1)
                        }
                        break
                    }
                }

            }

        }
    }

    /**
     * isShow is true when showPanel runs and false when hidePanel runs.
     */
    interface OnTogglePanelListener {
        fun onToggle(isShow: Boolean)
    }
}
