/*
 * Extensions that move an EditText's cursor or selection end by lines or characters, switch
 * automatic soft-keyboard display, and start the editor's action modes by reflection. The move
 * functions derive a target offset from the selection end, and for up and down also from the text
 * layout. They hand that offset to moveCursor, which either places a plain cursor or extends the
 * selection from its fixed start. Up and down read layout directly, so the view must already be
 * laid out.
 */
package net.idik.utils.extensions

import android.os.Build
import android.text.Selection
import android.widget.EditText
import android.widget.TextView

/**
 *
 * EditText 扩展
 */
fun EditText.moveCursorDown(forceSelectionMode: Boolean = false): Boolean {
    // The selection end is the moving edge; the start stays as the anchor when a selection is
    // extended.
    val start = Selection.getSelectionEnd(text)
    val line = layout.getLineForOffset(start)
    if (line < layout.lineCount - 1) {
        val paragraphDirection1 = layout.getParagraphDirection(line)
        val paragraphDirection2 = layout.getParagraphDirection(line + 1)
        val nextOffset: Int
        // Equal paragraph directions let the pixel x carry over, e.g. x = 120 on this line maps to
        // the offset nearest x = 120 on the next; if the next line runs the other way the same x
        // would land elsewhere, so the cursor goes to that line's start.
        if (paragraphDirection1 == paragraphDirection2) {
            val horizontalForCurrentOffset = layout.getPrimaryHorizontal(start)
            nextOffset = layout.getOffsetForHorizontal(line + 1, horizontalForCurrentOffset)
        } else {
            nextOffset = layout.getLineStart(line + 1)
        }

        moveCursor(nextOffset, forceSelectionMode)
        return true
    }

    // On the last line, down goes to the end of the text; false is returned only when the cursor
    // is already there.
    if (start != text.length) {
        moveCursor(text.length, forceSelectionMode)
        return true
    }

    return false
}


fun EditText.moveCursorUp(forceSelectionMode: Boolean = false): Boolean {
    val start = Selection.getSelectionEnd(text)
    val line = layout.getLineForOffset(start)
    if (line > 0) {
        val paragraphDirection1 = layout.getParagraphDirection(line)
        val paragraphDirection2 = layout.getParagraphDirection(line - 1)

        val nextOffset: Int
        if (paragraphDirection1 == paragraphDirection2) {
            val horizontalForCurrentOffset = layout.getPrimaryHorizontal(start)
            nextOffset = layout.getOffsetForHorizontal(line - 1, horizontalForCurrentOffset)
        } else {
            nextOffset = layout.getLineStart(line - 1)
        }
        moveCursor(nextOffset, forceSelectionMode)
        return true
    }

    // Mirrors moving down: on the first line the cursor goes to offset 0, and false means it was
    // already there.
    if (start != 0) {
        moveCursor(0, forceSelectionMode)
        return true
    }

    return false
}


fun EditText.moveCursorLeft(step: Int = 1, forceSelectionMode: Boolean = false): Boolean {
    // E.g. end 5 with step 2 gives 3; a negative result is rejected by moveCursor's range check
    // and the cursor stays put.
    val index = Selection.getSelectionEnd(text) - step
    moveCursor(index, forceSelectionMode)
    return true
}


fun EditText.moveCursorRight(step: Int = 1, forceSelectionMode: Boolean = false): Boolean {
    val index = Selection.getSelectionEnd(text) + step
    moveCursor(index, forceSelectionMode)
    return true
}


/**
 * 移动光标
 *
 * @param position 光标将要去的位置
 */
fun EditText.moveCursor(position: Int, forceSelectionMode: Boolean = false) {
    // Valid targets are 0 through text.length inclusive.
    if (position < 0 || position > text.length) return

    val selectionStart = Selection.getSelectionStart(text)
    val selectionEnd = Selection.getSelectionEnd(text)
    // With no selection and no forcing, the cursor simply moves. Otherwise the start stays and the
    // end goes to position, e.g. start 4 and position 9 select 4 to 9.
    if (selectionStart == selectionEnd && !forceSelectionMode) {
        Selection.setSelection(text, position)
    } else {
        if (position < 0 || position > text.length) return
        try {
            Selection.setSelection(text, selectionStart, position)
            // When the end lands back on the start, the selection has collapsed, so insertion
            // action mode is requested for the lone cursor.
            if (selectionStart == position) startInsertionActionMode()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}


/**
 * 手动控制系统键盘弹出
 *
 * @param enable 是否允许系统自动弹出键盘
 */
fun TextView.setEnableAutoKeyboard(enable: Boolean) {
    // From API 21 the method is public; below that it is looked up by reflection on EditText, and
    // any failure only prints a stack trace.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setShowSoftInputOnFocus(enable)
    } else {
        try {
            val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            method.isAccessible = true
            method.invoke(this, enable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}


/**
 * 插入操作
 */
fun EditText.startInsertionActionMode() {
    try {
        // mEditor and the Editor class are non-public platform members, so a failed lookup is
        // caught and printed instead of thrown.
        val field = TextView::class.java.getDeclaredField("mEditor")
        field.isAccessible = true
        val editor = field.get(this)
        val editorClass = Class.forName("android.widget.Editor")
        val startInsertionActionMode = editorClass.getDeclaredMethod("startInsertionActionMode")
        startInsertionActionMode.isAccessible = true
        startInsertionActionMode.invoke(editor)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun EditText.startSelectionActionMode() {
    try {
        val field = TextView::class.java.getDeclaredField("mEditor")
        field.isAccessible = true
        val editor = field.get(this)
        val editorClass = Class.forName("android.widget.Editor")
        val startInsertionActionMode = editorClass.getDeclaredMethod("startSelectionActionModeAsync", Boolean::class.javaPrimitiveType)
        startInsertionActionMode.isAccessible = true
        startInsertionActionMode.invoke(editor, false)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
