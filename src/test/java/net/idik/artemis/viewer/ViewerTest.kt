/*
 * Robolectric tests that check the HTML the preview and viewer screens load into their `content`
 * web view, read back from the shadow's last loadDataWithBaseURL call. The preview test types
 * Markdown into EditorActivity, taps the preview action and starts PreviewActivity from the intent
 * that tap produced. The viewer test stores an Article through Session.current's database, which
 * it expects SessionRule to provide, then opens ViewerActivity for it. Each test also starts its
 * screen with no intent to check what happens without input.
 */
package net.idik.artemis.viewer

import android.app.Activity
import kotlinx.android.synthetic.main.activity_editor.*
import kotlinx.android.synthetic.main.activity_preview.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.editor.EditorActivity
import net.idik.core.session.Session
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    @get:Rule
    val sessionRule = SessionRule()

    /**
     * Only the most recent page load is seen, so this must be called after setup has finished
     * loading the page.
     */
    private fun html(activity: Activity): String = shadowOf(activity.content).lastLoadDataWithBaseURL.data

    @Test
    fun previewRendersTheEditorTextAsMarkdown() {
        val editor = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        // One text carries a heading, a strikethrough and a table so that a single page checks all
        // three conversions: <h1>, <del> and <td>.
        editor.editor.setText("# Title\n\n~~old~~\n\n| a |\n|---|\n| b |\n")
        shadowOf(editor).clickMenuItem(R.id.action_preview)
        // The editor text reaches the preview only through the intent the menu tap started, taken
        // here from nextStartedActivity.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val html = html(preview)
        // The last entry checks that the page's stylesheet, with its rule hiding .scrollup, is
        // part of the loaded HTML.
        listOf("<h1>Title</h1>", "<del>old</del>", "<td>b</td>", ".scrollup {visibility: hidden;display: none;}").forEach {
            assertTrue(it, html.contains(it))
        }
        // No text: an empty page
        val empty = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        // This preview is built with no intent, so there is no text and the body holds only a line
        // break.
        assertTrue(html(empty).contains("<body>\n</body>"))
    }

    @Test
    fun viewerRendersTheStoredArticleOrFinishesWithoutOne() {
        val article = Article().apply {
            channel = Channel()
            content = "**bold**"
        }
        // blockingGet waits for the insert to finish, so the article is stored before the viewer
        // is built for it.
        Session.current!!.db.insert(article).blockingGet()
        val intent = ViewerActivity.newIntent(RuntimeEnvironment.getApplication(), article)
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
        assertTrue(html(viewer).contains("<p><strong>bold</strong></p>"))
        // Without an intent there is no article, and the viewer finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ViewerActivity::class.java).setup().get().isFinishing)
    }
}
