package net.idik.artemis.editor

import kotlinx.android.synthetic.main.activity_editor.*
import kotlinx.android.synthetic.main.fragment_editor_assitant.view.*
import net.idik.artemis.SessionRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorRulesTest {
    @get:Rule
    val sessionRule = SessionRule()

    private val activity by lazy { openEditor().get() }

    private fun at(text: String, start: Int, end: Int = start) {
        activity.editor.setText(text)
        activity.editor.setSelection(start, end)
    }

    private fun selection() = activity.editor.selectionStart to activity.editor.selectionEnd

    @Test
    fun panelInsertionsAddOnlyTheMissingSeparatorsAndPlaceTheCursor() {
        // text, selection, button (index in InputPanel.items), then the text and cursor it gives
        listOf(
                listOf("", 0, 0, 0, "# ", 2), listOf("a", 1, 1, 0, "a\n\n# ", 5), listOf("\n", 1, 1, 0, "\n# ", 3),
                listOf("a\n", 2, 2, 9, "a\n\n> ", 5), listOf("a\n\n", 3, 3, 1, "a\n\n## ", 6),
                listOf("ab", 0, 0, 7, "![]()\n\nab", 2), listOf("\nb", 0, 0, 2, "### \n\nb", 4),
                listOf("\n", 0, 0, 3, "#### \n\n", 5), listOf("ab", 2, 2, 10, "ab\n\n----", 8),
                listOf("", 0, 0, 24, "```\n\n```", 4), listOf("x", 0, 1, 0, "# ", 2),
                listOf("ab", 2, 2, 14, "ab **** ", 5), listOf("a  b", 2, 2, 16, "a ** b", 3),
                listOf("abcd", 3, 1, 17, "a `` d", 3), listOf("", 0, 0, 8, "[]() ", 1), listOf("a ", 2, 2, 15, "a ~~~~ ", 4),
                listOf("ab", 2, 2, 21, "ab\n* \n", 5), listOf("", 0, 0, 22, "1. \n", 3),
                listOf("a\nb", 2, 2, 23, "a\n- [] \nb", 5), listOf("a\n\nb", 2, 2, 21, "a\n* \nb", 4)
        ).forEach {
            at(it[0] as String, it[1] as Int, it[2] as Int)
            activity.press(it[3] as Int)
            assertEquals(it.toString(), it[4] to it[5], activity.state())
        }
    }

    @Test
    fun undoAndRedoReplayEditsAndANewEditDropsTheRedos() {
        activity.editor.append("a")
        activity.editor.append("b")
        activity.editor.text.replace(0, 2, "XYZ")
        activity.press(4)
        assertEquals("ab" to 2, activity.state())
        repeat(3) { activity.press(4) }
        assertEquals("" to 0, activity.state())
        repeat(3) { activity.press(5) }
        assertEquals("XYZ" to 3, activity.state())
        activity.press(4)
        activity.editor.append("c")
        activity.press(5)
        assertEquals("abc" to 3, activity.state())
    }

    @Test
    fun swipesStopBeforeMatchesStepOverTheOneAtTheCursorAndStayInsideBrackets() {
        activity.editor.setText("x#y(z)w")
        // shortcut, cursor, swipe (down is forward), cursor after
        listOf(listOf("#", 0, 60f, 1), listOf("#", 1, 60f, 2), listOf("(", 2, 60f, 4), listOf("(", 4, 60f, 5),
                listOf("(", 6, 60f, 6), listOf("(", 7, -60f, 5), listOf("(", 5, -60f, 4), listOf("(", 4, -60f, 3),
                listOf("#", 1, -60f, 1), listOf("next", 7, 60f, 7), listOf("next", 0, -60f, 0)
        ).forEach {
            activity.editor.setSelection(it[1] as Int)
            val view = if (it[0] == "next") activity.assistant.moveToNext else activity.shortcut(it[0] as String)
            view.touch(dy = it[2] as Float)
            assertEquals(it.toString(), it[3], activity.editor.selectionStart)
        }
    }

    @Test
    fun cursorButtonsMoveByCharacterWordAndLineOrExtendTheSelection() {
        at("ab cd\nef", 0)
        // button, cursor after: left at the start, word right to and over punctuation, word left
        // over and past it, right, up on the first line, down twice (the last line goes to the
        // end), right at the end, word left, up. Legacy graphics measure no width: column 0.
        listOf(25 to 0, 20 to 2, 20 to 3, 18 to 2, 18 to 0, 27 to 1, 19 to 0, 26 to 6, 26 to 8, 27 to 8, 18 to 6, 19 to 0)
                .forEach { (button, cursor) ->
                    activity.press(button)
                    assertEquals("$button", cursor to cursor, selection())
                }
        at("ab cd\nef", 1)
        // Selection mode extends from the anchor and collapses to the end when turned off.
        activity.press(11)
        activity.press(27)
        activity.press(27)
        assertEquals(1 to 3, selection())
        activity.press(11)
        assertEquals(3 to 3, selection())
        activity.press(12)
        assertEquals(0 to 8, selection())
        activity.press(12)
        assertEquals(8 to 8, selection())
        // Opening the panel over a selection turns selection mode on.
        at("abcd", 1, 2)
        activity.assistant.moveToNext.touch()
        activity.press(27)
        assertEquals(1 to 3, selection())
    }
}
