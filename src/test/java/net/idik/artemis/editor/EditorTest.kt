/*
 * Robolectric tests of the editor screen, plus helpers that EditorRulesTest also uses. openEditor
 * builds an EditorActivity up to resume; touch and press drive its views with synthetic events;
 * keyboard fakes the soft keyboard; state reads back text and cursor. The saving tests pause and
 * stop the controller, which must write the article, then read articles, channels and snapshots
 * through the current session's database. The other tests check markdown spans, the preview, how
 * the toolbar and assistant react to the keyboard, the panel toggle with back handling, the
 * shortcuts and the panel buttons.
 */
package net.idik.artemis.editor

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_editor.*
import kotlinx.android.synthetic.main.activity_preview.*
import kotlinx.android.synthetic.main.fragment_editor_assitant.view.*
import kotlinx.android.synthetic.main.view_assistant_panel.view.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.data.model.session.Snapshot
import net.idik.artemis.model.markdown.editable.spans.HeadingSpan
import net.idik.artemis.model.markdown.editable.spans.StrongEmphasisSpan
import net.idik.artemis.viewer.PreviewActivity
import net.idik.core.session.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDisplay
import java.time.Duration

/**
 * Reads the open session's database; the !! throws when no session is open.
 */
internal val db get() = Session.current!!.db

internal fun openEditor(channel: Channel? = null): ActivityController<EditorActivity> =
        Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.newIntent(RuntimeEnvironment.getApplication(), channel)).setup()

/**
 * Advances the main looper clock by ms and runs every task due by then; 0 runs only the tasks
 * already due.
 */
internal fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Fakes the window's visible frame as the soft keyboard would, then lets a layout pass report it. */
internal fun EditorActivity.keyboard(height: Int) {
    val root = window.decorView
    // Shrinks the display by the keyboard height, so 300 leaves a frame 300 px shorter than the
    // window and 0 restores it.
    shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.height - height)
    // The layout pass is triggered by hand so that global-layout listeners measure the new frame
    // at once.
    root.viewTreeObserver.dispatchOnGlobalLayout()
    // Advances one second so tasks that the listeners posted with a delay have run before the
    // caller asserts.
    idle(1000)
}

/** A finger down, moved by dy (none for a tap), and up. */
internal fun View.touch(dy: Float = 0f, holdMs: Long = 0) {
    // Both timestamps are 0 and x stays at 5, so only y differs between the events; a swipe is
    // told apart by its vertical distance alone.
    fun send(action: Int, y: Float) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, y, 0))
    send(MotionEvent.ACTION_DOWN, 100f)
    if (dy != 0f) send(MotionEvent.ACTION_MOVE, 100f + dy)
    // The wait between down and up is where timers of held buttons fire; see the holdMs of press.
    idle(holdMs)
    send(MotionEvent.ACTION_UP, 100f + dy)
    idle()
}

/**
 * Matches a shortcut by its exact label; first throws NoSuchElementException when none matches.
 */
internal fun EditorActivity.shortcut(label: String) =
        (0 until assistant.shortcutContainer.childCount).map { assistant.shortcutContainer.getChildAt(it) as TextView }.first { it.text == label }

/** The panel's button at the index of InputPanel.items; repeat buttons are held. */
internal fun EditorActivity.press(index: Int, holdMs: Long = 0) {
    // Grid children follow the order of InputPanel.items, so the index names the button.
    val button = assistant.panel.gridLayout.getChildAt(index)
    // Buttons without a click listener react to touches instead, and only they see holdMs.
    if (button.hasOnClickListeners()) button.performClick() else button.touch(holdMs = holdMs)
}

internal fun EditorActivity.state() = editor.text.toString() to editor.selectionStart

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * The content of every stored article, whether deleted or not.
     */
    private fun contents() = db.select(Article.CONTENT).get().toList().map { it.get<String>(0) }

    @Test
    fun newArticleIsInsertedIntoItsChannelOnLeaving() {
        val channel = db.insert(Channel()).blockingGet()
        val controller = openEditor(channel)
        assertEquals("", controller.get().editor.text.toString())
        controller.get().editor.append("# Hello")
        // Saving happens on leaving the screen, so nothing is read until pause and stop have run.
        controller.pause().stop()
        val listed = db.select(Article::class).where(Article.CHANNEL.eq(channel)).and(Article.DELETED.eq(false)).get().toList()
        assertEquals(listOf("# Hello"), listed.map { it.content })
    }

    @Test
    fun editedArticleKeepsItsPreviousTextInASnapshot() {
        val article = db.insert(Article().apply { channel = Channel(); title = "T"; content = "old" }).blockingGet()
        val controller = Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.newIntent(RuntimeEnvironment.getApplication(), article)).setup()
        assertEquals("old", controller.get().editor.text.toString())
        controller.get().editor.append(" new")
        // Stopping stores the edited text in place and keeps the old title and content in one
        // Snapshot linked to the article.
        controller.pause().stop()
        assertEquals(listOf("old new"), contents())
        val snapshot = db.select(Snapshot::class).get().single()
        assertEquals(listOf("T", "old", article.id), listOf(snapshot.title, snapshot.content, snapshot.article.id))
    }

    @Test
    fun savingWritesNothingUnchangedInsertsOnceThenUpdatesWithSnapshots() {
        val controller = openEditor(null)
        // Stopping with the text still empty writes no article.
        controller.pause().stop()
        assertEquals(emptyList<String>(), contents())
        controller.get().editor.setText("one")
        // restart, resume, pause and stop run one more leave of the screen, and so one more save.
        controller.restart().resume().pause().stop()
        // An unknown channel gives a new Channel, stored with the article.
        assertEquals(1, db.count(Channel::class).get().value())
        // A second save of unchanged text must add no snapshot.
        controller.restart().resume().pause().stop()
        assertEquals(0, db.count(Snapshot::class).get().value())
        controller.get().editor.setText("two")
        // Changed text updates the same article (still one content) and snapshots "one".
        controller.restart().resume().pause().stop()
        assertEquals(listOf("two"), contents())
        assertEquals(listOf("one"), db.select(Snapshot.CONTENT).get().toList().map { it.get<String>(0) })
    }

    @Test
    fun typingHighlightsTheMarkdown() {
        val editor = openEditor().get().editor
        editor.append("# Title\n\n")
        editor.append("**bold**")
        // single() requires exactly one span of each kind.
        val heading = editor.text.getSpans(0, editor.length(), HeadingSpan::class.java).single()
        val strong = editor.text.getSpans(0, editor.length(), StrongEmphasisSpan::class.java).single()
        // "# Title" covers 0 to 7, the two newlines take 7 and 8, and "**bold**" spans 9 to 17.
        assertEquals(listOf(0, 7, 9, 17), listOf(editor.text.getSpanStart(heading), editor.text.getSpanEnd(heading),
                editor.text.getSpanStart(strong), editor.text.getSpanEnd(strong)))
    }

    @Test
    fun previewShowsTheEditorsText() {
        val editor = openEditor().get()
        editor.editor.setText("# Hi")
        // Runs the preview menu item, whose started intent is then used to build PreviewActivity.
        shadowOf(editor).clickMenuItem(R.id.action_preview)
        val intent = shadowOf(editor).nextStartedActivity
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        // The preview's content view is a WebView; its last loaded HTML must render the heading.
        assertTrue(shadowOf(preview.content as WebView).lastLoadDataWithBaseURL.data.contains("<h1>Hi</h1>"))
    }

    @Test
    fun keyboardHidesTheToolbarAndShowsTheAssistantUntilItCloses() {
        val editor = openEditor().get()
        val toolbar = editor.findViewById<View>(R.id.toolbar)
        val statusBar = editor.window.statusBarColor
        editor.keyboard(300)
        // While the keyboard is up, the assistant replaces the toolbar and its panel takes the
        // keyboard's height, 300.
        assertEquals(listOf(View.GONE, View.VISIBLE, 300), listOf(toolbar.visibility, editor.assistant.visibility, editor.assistant.panel.layoutParams.height))
        assertNotEquals(statusBar, editor.window.statusBarColor)
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, editor.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        editor.keyboard(0)
        assertEquals(listOf(View.VISIBLE, View.GONE, statusBar), listOf(toolbar.visibility, editor.assistant.visibility, editor.window.statusBarColor))
    }

    @Test
    fun panelKeyTogglesThePanelAndBackClosesItBeforeTheScreen() {
        val editor = openEditor().get()
        val imm = shadowOf(editor.getSystemService(InputMethodManager::class.java))
        editor.keyboard(300)
        editor.assistant.moveToNext.touch()
        assertEquals(View.VISIBLE, editor.assistant.panel.visibility)
        // With the panel open, the keyboard is hidden and focusing the editor no longer shows it.
        assertFalse(imm.isSoftInputVisible || editor.editor.showSoftInputOnFocus)
        // The zero height of the hidden keyboard leaves the panel open.
        editor.keyboard(0)
        assertEquals(View.VISIBLE, editor.assistant.panel.visibility)
        editor.assistant.moveToNext.touch()
        // A second tap hides the panel as INVISIBLE, not GONE, and brings the keyboard back.
        assertEquals(View.INVISIBLE, editor.assistant.panel.visibility)
        assertTrue(imm.isSoftInputVisible && editor.editor.showSoftInputOnFocus)
        editor.keyboard(300)
        editor.assistant.moveToNext.touch()
        // The first back closes the assistant and its panel and keeps the screen; only the second
        // finishes it.
        editor.onBackPressed()
        assertFalse(editor.isFinishing)
        assertEquals(listOf(View.GONE, View.INVISIBLE), listOf(editor.assistant.visibility, editor.assistant.panel.visibility))
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun shortcutsInsertRunTheirActionsAndSwipesMoveTheCursor() {
        val editor = openEditor().get()
        editor.editor.setText("a b")
        editor.editor.setSelection(1)
        editor.shortcut("[").touch()
        // "[" inserts a pair at the cursor and places the cursor inside: "a b" at 1 gives "a[] b"
        // at 2.
        assertEquals("a[] b" to 2, editor.state())
        editor.shortcut("*").touch()
        editor.shortcut("\u27a1").touch()
        // "*" goes in at 2, giving cursor 3, and the right arrow then moves it to 4.
        assertEquals("a[*] b" to 4, editor.state())
        editor.shortcut("\u2b05\ufe0e\ufe0f").touch()
        editor.shortcut("(").touch()
        // The left arrow moves back to 3, then "(" inserts its pair there, leaving the cursor at 4
        // inside it.
        assertEquals("a[*()] b" to 4, editor.state())
        // Negative dy swipes upward (backward): from 4 the cursor lands at 2, after the "[" at 1.
        editor.shortcut("[").touch(dy = -60f)
        assertEquals(2, editor.editor.selectionStart)
        editor.shortcut("[").touch(dy = 60f)
        // A downward swipe goes forward: from 2 the cursor lands at 5, before the "]" at 5.
        assertEquals(5, editor.editor.selectionStart)
        editor.assistant.moveToNext.touch(dy = 60f)
        editor.assistant.moveToNext.touch(dy = 60f)
        // Two forward swipes of moveToNext move from 5 to 7, and one backward swipe goes back to
        // 6.
        assertEquals(7, editor.editor.selectionStart)
        editor.assistant.moveToNext.touch(dy = -60f)
        assertEquals(6, editor.editor.selectionStart)
    }

    @Test
    fun panelButtonsEditTheText() {
        val editor = openEditor().get()
        editor.keyboard(300)
        editor.editor.setText("ab")
        editor.editor.setSelection(2)
        editor.assistant.moveToNext.touch()
        editor.press(0)
        // A heading at the end of "ab" adds two newlines first: 2 + 2 + "# " gives cursor 6; the
        // panel then hides as INVISIBLE.
        assertEquals("ab\n\n# " to 6, editor.state())
        assertEquals(View.INVISIBLE, editor.assistant.panel.visibility)
        editor.press(14)
        // Button 14 inserts "**** " with the cursor between the star pairs: 6 + 2 = 8.
        assertEquals("ab\n\n# **** " to 8, editor.state())
        editor.press(4)
        assertEquals("ab\n\n# " to 6, editor.state())
        editor.press(5)
        // Redo restores the text but leaves the cursor at 11, the end of the insertion, not at 8
        // as before the undo.
        assertEquals("ab\n\n# **** " to 11, editor.state())
        editor.press(21)
        // A list item after "**** " adds "\n* \n" and puts the cursor at 14, after "* ".
        assertEquals("ab\n\n# **** \n* \n" to 14, editor.state())
        // Delete fires at once, after 500 ms and every 100 ms after that while held.
        editor.press(6, holdMs = 650)
        // Holding 650 ms deletes three times (at 0, 500 and 600 ms): the space, the "*" and the
        // newline before the cursor, leaving it at 11.
        assertEquals("ab\n\n# **** \n" to 11, editor.state())
    }
}
