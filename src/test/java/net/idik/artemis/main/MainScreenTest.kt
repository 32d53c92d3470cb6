/*
 * Holds the shared main-screen helpers and the main screen tests. `startMain` waits until the
 * pager's tab count matches, because channels load asynchronously. The `Dialog` helpers search the
 * decor view tree with `views`, so tests can match text and buttons in any dialog. The tests cover
 * first-run seeding, tabs that follow the database, article lists, creating, renaming and deleting
 * channels, row menus, the FAB and settings menu item, and the rate prompt on the fifth start.
 */
package net.idik.artemis.main

import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_channel.view.*
import kotlinx.android.synthetic.main.fragment_new_channel.view.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.editor.EditorActivity
import net.idik.artemis.settings.SettingsActivity
import net.idik.artemis.viewer.ViewerActivity
import net.idik.artemis.waitUntil
import net.idik.core.session.session
import net.idik.utils.widget.StatefulLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The default of 3 covers the two seeded channels plus the ✛ tab.
 */
internal fun startMain(tabs: Int = 3): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { waitUntil { viewPager.adapter?.count == tabs } }

/**
 * Throws when no session is open.
 */
internal val MainActivity.store get() = session!!.db
/**
 * Channels not marked deleted, in the order the query returns them.
 */
internal fun MainActivity.channels() = store.select(Channel::class).where(Channel.DELETED eq false).get().toList()
internal fun MainActivity.tab(i: Int) = tabLayout.getTabAt(i) as TextView
internal fun MainActivity.titles() = (0 until viewPager.adapter!!.count).map { tab(it).text.toString() }
/**
 * The visible page is the first fragment whose `userVisibleHint` is true; `first` throws if none
 * is.
 */
internal fun MainActivity.page(): Fragment = supportFragmentManager.fragments.first { it.userVisibleHint }
/**
 * Only rows currently laid out on the visible page.
 */
internal fun MainActivity.rows() = page().view!!.recyclerView.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
/**
 * Pops the next started activity and gives its class name, or null when nothing else was started.
 */
internal fun MainActivity.started(): String? = shadowOf(this).nextStartedActivity?.component?.className
/**
 * Searches the whole window for the snackbar's text view and returns null when there is none.
 */
internal fun MainActivity.snack() = window.decorView.views().filterIsInstance<TextView>().firstOrNull { it.id == R.id.snackbar_text }?.text?.toString()

/**
 * A lazy pre-order walk: the view first, then each child's subtree in child order.
 */
internal fun View.views(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).views() } } ?: emptySequence())

internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()
/**
 * Only shown text views, in tree order, so title, message and buttons come in layout order, as the
 * assertions expect.
 */
internal fun Dialog.texts() = window!!.decorView.views().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()
/**
 * Clicks the first view whose text matches exactly; throws if none does.
 */
internal fun Dialog.tap(text: String) = window!!.decorView.views().first { it is TextView && it.text.toString() == text }.performClick()
internal fun Dialog.input() = window!!.decorView.views().filterIsInstance<EditText>().first()
/**
 * When `typed` is given it is entered into the dialog's first EditText before the button is
 * clicked; the dialog must be an AlertDialog.
 */
internal fun Dialog.press(which: Int, typed: String? = null) {
    typed?.let { input().setText(it) }
    (this as AlertDialog).getButton(which).performClick()
}

internal fun article(channel: Channel, text: String, time: Long, deleted: Boolean = false) =
        Article().apply { this.channel = channel; content = text; createdTime = time; isDeleted = deleted }

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * Reads a raw resource as a string, for comparison with the seeded article contents.
     */
    private fun raw(id: Int) = String(org.robolectric.RuntimeEnvironment.getApplication().resources.openRawResource(id).readBytes())

    @Test
    fun firstRunSeedsTheDefaultChannelsOnce() {
        val main = startMain()
        // A second start must not seed again, so there are still exactly two channels.
        startMain()
        val channels = main.channels()
        // The first default channel has a null name; its tab shows "Ideas".
        assertEquals(listOf(null, main.getString(R.string.channel_todo_default_name)), channels.map { it.name })
        val contents = channels.map { c -> main.store.select(Article::class).where(Article.CHANNEL eq c).get().map { it.content }.sorted() }
        // Each list is sorted because article order from the query is not part of the check.
        assertEquals(listOf(listOf(raw(R.raw.welcome), raw(R.raw.tutorial)).sorted(), listOf(raw(R.raw.demo_todo))), contents)
    }

    @Test
    fun tabsFollowTheChannelList() {
        val main = startMain()
        assertEquals(listOf("Ideas", "To-do", "✛"), main.titles())
        // Visiting the ✛ page first means it was already created when the tab list changes.
        main.viewPager.currentItem = 2
        waitUntil { main.page() is NewChannelFragment }
        main.viewPager.currentItem = 1
        main.store.insert(Channel().apply { name = "Work" }).blockingGet()
        waitUntil { main.viewPager.adapter!!.count == 4 }
        assertEquals(listOf("Ideas", "To-do", "Work", "✛"), main.titles())
        // Adding a channel leaves the pager on the page it was showing.
        assertEquals(1, main.viewPager.currentItem)
    }

    @Test
    fun aChannelPageListsItsArticlesNewestFirstOrShowsEmpty() {
        val main = startMain()
        val notes = main.store.insert(Channel().apply { name = "Notes" }).blockingGet()
        // "gone" is marked deleted and hidden, and the others are ordered by `createdTime`, so 2
        // ("new") comes before 1 ("old").
        main.store.insert(listOf(article(notes, "old", 1), article(notes, "new", 2), article(notes, "gone", 3, true))).blockingGet()
        main.store.insert(Channel().apply { name = "Empty" }).blockingGet()
        // 5 tabs: Ideas, To-do, Notes, Empty and ✛.
        waitUntil { main.viewPager.adapter!!.count == 5 }
        main.viewPager.currentItem = 2
        waitUntil { main.rows().size == 2 }
        assertEquals(listOf("new", "old"), main.rows().map { it.findViewById<TextView>(R.id.content).text.toString() })
        main.viewPager.currentItem = 3
        waitUntil { main.page().view?.statefulLayout?.state == StatefulLayout.STATE_EMPTY }
    }

    @Test
    fun createAChannelFromThePlusTabOrItsButton() {
        val main = startMain()
        waitUntil { main.rows().size == 2 }
        // A long press on the ✛ tab opens the new-channel dialog.
        main.tab(2).performLongClick()
        assertEquals(listOf("New channel", "Channel name"), listOf(dialog().texts()[0], dialog().input().hint.toString()))
        // Cancelling after typing creates nothing; the later count of 4 includes only Work.
        dialog().press(BUTTON_NEGATIVE, "Nope")
        main.viewPager.currentItem = 2
        waitUntil { main.page() is NewChannelFragment }
        main.page().view!!.newChannelButton.performClick()
        dialog().press(BUTTON_POSITIVE, "Work")
        waitUntil { main.viewPager.adapter!!.count == 4 }
        assertEquals(listOf("Ideas", "To-do", "Work", "✛"), main.titles())
    }

    @Test
    fun renameAChannelFromItsTabMenu() {
        val main = startMain()
        main.tab(1).performLongClick()
        // The tab menu's title is the channel name, followed by its two entries.
        assertEquals(listOf("To-do", "Rename", "Delete"), dialog().texts())
        dialog().tap("Rename")
        // The rename box hints the current name.
        assertEquals("To-do", dialog().input().hint.toString())
        dialog().press(BUTTON_POSITIVE, "Chores")
        waitUntil { main.tab(1).text == "Chores" }
        assertEquals("Chores", main.channels()[1].name)
    }

    @Test
    fun deleteAChannelMovesItsArticlesToTheFirst() {
        val main = startMain()
        main.tab(1).performLongClick()
        dialog().tap("Delete")
        assertEquals(listOf("Delete channel", main.getString(R.string.delete_channel_request_message), "Cancel", "OK"), dialog().texts())
        dialog().press(BUTTON_POSITIVE)
        // Only Ideas and ✛ are left.
        waitUntil { main.viewPager.adapter!!.count == 2 }
        assertEquals(listOf("Ideas", "✛"), main.titles())
        assertEquals("Deleted", main.snack())
        main.viewPager.currentItem = 0
        // Ideas now lists its 2 seeded articles plus the one moved from To-do, making 3.
        waitUntil { main.page().view!!.recyclerView.adapter!!.itemCount == 3 }
    }

    @Test
    fun articleRowsOpenTheEditorOrTheirMenu() {
        val main = startMain()
        main.viewPager.currentItem = 0
        waitUntil { main.rows().size == 2 }
        // The editor must receive one of this channel's article ids, whichever row came first.
        val id = main.channels()[0].articles.map { it.id }
        main.rows()[0].performClick()
        val editor = shadowOf(main).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        assertEquals(true, editor.getLongExtra("key_article_id", 0) in id)
        // Both menu entries are checked, each on a freshly opened menu.
        for ((entry, target) in listOf("Edit" to EditorActivity::class.java, "View" to ViewerActivity::class.java)) {
            main.rows()[0].performLongClick()
            assertEquals(listOf("Edit", "View", "Delete"), dialog().texts())
            dialog().tap(entry)
            assertEquals(target.name, main.started())
        }
        main.rows()[0].performLongClick()
        dialog().tap("Delete")
        assertEquals(listOf("Delete this article?", "Cancel", "OK"), dialog().texts())
        dialog().press(BUTTON_POSITIVE)
        waitUntil { main.rows().size == 1 }
        assertEquals("Deleted", main.snack())
        // The article is marked deleted, not removed, so 1 of the channel's articles is left
        // undeleted.
        assertEquals(1, main.channels()[0].articles.count { !it.isDeleted })
    }

    @Test
    fun fabOpensTheEditorForTheChannelAndMenuOpensSettings() {
        val main = startMain()
        main.viewPager.currentItem = 1
        main.fab.performClick()
        // A second tap right away starts no second editor, as the `started()` null check below
        // shows.
        main.fab.performClick()
        val editor = shadowOf(main).nextStartedActivity
        assertEquals(main.channels()[1].id, editor.getLongExtra("key_channel_id", 0))
        assertNull(main.started())
        main.viewPager.currentItem = 2
        // The FAB is hidden on the ✛ page and comes back on a channel page.
        assertEquals(View.GONE, main.fab.visibility)
        main.viewPager.currentItem = 0
        assertEquals(View.VISIBLE, main.fab.visibility)
        main.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings))
        assertEquals(SettingsActivity::class.java.name, main.started())
    }

    @Test
    fun theRatePromptShowsOnTheFifthStartOnly() {
        // Gathers every MaterialDialog shown during the test, not only the latest one.
        val prompts = { ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>() }
        repeat(4) { startMain() }
        assertEquals(0, prompts().size)
        val main = startMain()
        startMain()
        // The fifth start shows one rate prompt, and the sixth adds no other.
        assertEquals(listOf(main.getString(R.string.score_service_title)), prompts().map { it.titleView.text.toString() })
    }
}
