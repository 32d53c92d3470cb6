/*
 * Checks edge rules of the main screen with helpers declared in MainScreenTest.kt. Seeding still
 * runs when only deleted channels exist, blank channel names get generated titles, and deleting a
 * channel before the current page moves the pager so it stays on the same channel. It also checks
 * that the first tab gets no menu on a long press and that removing a page's last article shows
 * the empty state. Each test makes changes through `store` and waits for the pager and lists to
 * reflect them.
 */
package net.idik.artemis.main

import android.view.View
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_channel.view.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.waitUntil
import net.idik.core.session.Session
import net.idik.utils.widget.StatefulLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainRulesTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * The content text of each row laid out on the visible page.
     */
    private fun MainActivity.texts() = rows().map { it.findViewById<android.widget.TextView>(R.id.content).text.toString() }

    @Test
    fun seedsWhenOnlyDeletedChannelsExist() {
        // A channel marked deleted does not count as existing, so the two defaults and the ✛ tab
        // still appear.
        Session.current!!.db.insert(Channel().apply { name = "Old"; isDeleted = true }).blockingGet()
        assertEquals(listOf("Ideas", "To-do", "✛"), startMain().titles())
    }

    @Test
    fun blankNamesGetTheIdeaTitleFirstAndANumberedTitleLater() {
        val main = startMain()
        // A blank name on a later channel gets a numbered title; here the channel at tab index 2
        // shows "Channel 2".
        main.store.insert(Channel().apply { name = "  " }).blockingGet()
        // Renaming the first channel, whose name is null, replaces the "Ideas" title with its own.
        main.store.update(main.channels()[0].apply { name = "Inbox" }).blockingGet()
        waitUntil { main.titles() == listOf("Inbox", "To-do", "Channel 2", "✛") }
    }

    @Test
    fun aDeleteKeepsTheClampedPageOnTheRightChannel() {
        val main = startMain()
        // The inserted channel comes back from `blockingGet`, so the article can point at it.
        val work = main.store.insert(Channel().apply { name = "Work" }).blockingGet()
        main.store.insert(article(work, "w", 1)).blockingGet()
        waitUntil { main.viewPager.adapter!!.count == 4 }
        // Index 2 is Work; deleting To-do at index 1 shifts Work down to index 1.
        main.viewPager.currentItem = 2
        main.store.update(main.channels()[1].apply { isDeleted = true }).blockingGet()
        waitUntil { main.titles() == listOf("Ideas", "Work", "✛") }
        // The pager follows Work to index 1 instead of staying at index 2, which now holds the ✛
        // page.
        assertEquals(1, main.viewPager.currentItem)
        waitUntil { main.texts() == listOf("w") }
        // The FAB stays visible because the page is a channel, not the ✛ tab.
        assertEquals(View.VISIBLE, main.fab.visibility)
    }

    @Test
    fun theFirstTabGetsNoMenu() {
        val main = startMain()
        // `performLongClick` returns false when no listener took the event, and no dialog appears.
        assertFalse(main.tab(0).performLongClick())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun removingTheLastArticleEmptiesThePage() {
        val main = startMain()
        main.viewPager.currentItem = 1
        waitUntil { main.texts().size == 1 }
        // The To-do channel's only seeded article is marked deleted.
        main.store.update(main.channels()[1].articles.first().apply { isDeleted = true }).blockingGet()
        waitUntil { main.page().view!!.statefulLayout.state == StatefulLayout.STATE_EMPTY }
        assertEquals(0, main.page().view!!.recyclerView.adapter!!.itemCount)
    }
}
