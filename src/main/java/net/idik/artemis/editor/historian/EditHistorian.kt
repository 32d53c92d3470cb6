/*
 * Keeps undo and redo history for one EditText by watching its text changes. Each change becomes
 * an action that holds the replaced text and the inserted text, and it is pushed onto the undo
 * stack. undo() and redo() replay an action and move it between the two stacks. A flag stops those
 * replays from being recorded as new edits.
 */
package net.idik.artemis.editor.historian

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.Stack

class EditHistorian(val editText: EditText) {
    /**
     * True while undo() or redo() edits the text, so the watcher skips the changes those edits
     * cause.
     */
    private var recovering = false
    private val undos = Stack<EditAction>()
    private val redos = Stack<EditAction>()

    init {
        editText.addTextChangedListener(EditWatcher())
    }

    fun undo(): Boolean {
        if (canUndo()) {
            recovering = true
            val action = undos.pop()
            val success = action.undo(editText)
            if (success) {
                redos.push(action)
            }
            recovering = false
            return success
        }
        return false
    }

    fun redo(): Boolean {
        if (canRedo()) {
            recovering = true
            val action = redos.pop()
            val success = action.redo(editText)
            if (success) {
                undos.push(action)
            }
            recovering = false
            return success
        }
        return false
    }

    fun canUndo(): Boolean {
        return !undos.isEmpty()
    }

    fun canRedo(): Boolean {
        return !redos.isEmpty()
    }

    private fun peekUndo(): EditAction {
        return undos.peek()
    }

    /**
     * A fresh edit makes any undone actions stale, so the redo stack is emptied.
     */
    private fun recordAction(action: EditAction) {
        undos.push(action)
        redos.clear()
    }

    private inner class EditWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (recovering) {
                return
            }
            // Captures the text about to be replaced, and onTextChanged fills in the inserted
            // text. Example: typing X at the end of abc gives start 3 and count 0, so the old text
            // is empty.
            recordAction(EditAction(start, s.subSequence(start, start + count).toString()))
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (recovering) {
                return
            }
            // Relies on beforeTextChanged having just pushed the action for this same edit;
            // Stack.peek throws on an empty stack.
            val peekUndo = peekUndo()
            peekUndo.setAfterStart(start)
            peekUndo.setAfterSequence(s.subSequence(start, start + count).toString())
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    private data class EditAction(
            private val beforeStart: Int,
            private val beforeSequence: CharSequence
    ) {

        private var afterStart = beforeStart
        private var afterSequence = beforeSequence

        fun setAfterStart(afterStart: Int) {
            this.afterStart = afterStart
        }

        fun setAfterSequence(afterSequence: CharSequence) {
            this.afterSequence = afterSequence
        }

        fun undo(editText: EditText): Boolean {
            // Swaps the inserted span back for the old text and puts the cursor after it. In the X
            // example this replaces range 3 to 4 with nothing and leaves the cursor at 3.
            editText.editableText.replace(afterStart, afterStart + afterSequence.length, beforeSequence)
            editText.setSelection(beforeStart + beforeSequence.length)
            return true
        }

        fun redo(editText: EditText): Boolean {
            editText.editableText.replace(beforeStart, beforeStart + beforeSequence.length, afterSequence)
            editText.setSelection(afterStart + afterSequence.length)
            return true
        }

        override fun toString(): String {
            return "Action(beforeStart=$beforeStart, beforeSequence=$beforeSequence)"
        }
    }
}
