/*
 * Hosts a markdown editor that opens a stored article by id, or starts a new article in a channel
 * looked up by id, and writes the text back to the session database each time the activity stops.
 * onCreate wires the editor, the toolbar helper, the assistant view and a keyboard height provider
 * whose reports go to the inner PanelController. That controller keeps one of three states
 * (normal, keyboard, panel), and each change switches the toolbar, the status bar styling, the
 * auto keyboard setting and the assistant's visibility. The companion builds launch intents with
 * the same extra keys that onCreate reads.
 */
package net.idik.artemis.editor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_editor.*
import net.idik.artemis.R
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.data.model.session.Snapshot
import net.idik.artemis.editor.assistant.EditorAssistantView
import net.idik.artemis.model.markdown.editable.EditableMarkdownEngine
import net.idik.artemis.model.markdown.editable.clickable.ArtemisMovementMethod
import net.idik.artemis.viewer.PreviewActivity
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.core.session.session
import net.idik.utils.AnimatedToolbarHelper
import net.idik.utils.extensions.setEnableAutoKeyboard
import net.idik.utils.keyboard.KeyboardHeightObserver
import net.idik.utils.keyboard.KeyboardHeightProvider
import net.idik.utils.keyboard.KeyboardUtils
import org.jetbrains.anko.intentFor
import org.polaric.colorful.Colorful

@Backable
class EditorActivity : BaseActivity() {

    private var panelController: PanelController? = null

    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    lateinit private var animatedToolbarHelper: AnimatedToolbarHelper<Toolbar>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        EditableMarkdownEngine.attach(editor)

        animatedToolbarHelper = AnimatedToolbarHelper.instantiate(toolbar)

        // -1 marks a new article; newIntent(context, article) sets this key and newIntent(context,
        // channel) sets the channel key instead.
        val articleId = intent.getLongExtra("key_article_id", -1L)
        if (articleId == -1L) {
            val channelId = intent.getLongExtra("key_channel_id", -1L)
            // A missing or unknown channel id, such as the -1 passed for a null channel, falls
            // back to a fresh Channel() rather than failing.
            val channel = session!!.db
                    .select(Channel::class)
                    .where(Channel.ID.eq(channelId))
                    .get()
                    .firstOrNull() ?: Channel()
            // A new article starts with empty content, and saveContent takes its insert branch
            // whenever the article id is not positive.
            article = Article().apply {
                this.channel = channel
                content = ""
            }
        } else {
            // first() needs a matching row; unlike the channel lookup above, there is no fallback
            // here.
            article = session!!.db
                    .select(Article::class)
                    .where(Article.ID.eq(articleId))
                    .get()
                    .first()
        }
        editor.movementMethod = ArtemisMovementMethod.getInstance()
        editor.setText(article.content)

        assistant.targetEditor = editor

        panelController = PanelController()
        keyboardHeightProvider = KeyboardHeightProvider(this).apply {
            setKeyboardHeightObserver(panelController)
        }
        // Deferred with post so that start runs after the editor is laid out, not inside onCreate.
        editor.post {
            keyboardHeightProvider?.start()
        }
    }

    lateinit private var article: Article

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // An empty editor, whether for a new or a blank article, opens the keyboard after a 600 ms
        // delay so typing can begin at once.
        if (editor.text.isEmpty()) {
            KeyboardUtils.showKeyboard(editor, 600L)
        }
    }

    override fun onStop() {

        // Runs on every stop, so both leaving the screen and moving the app to the background save
        // the text.
        saveContent()

        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        keyboardHeightProvider?.close()
        panelController?.release()
        super.onDestroy()
    }

    private fun saveContent() {
        val content = editor.text.toString()
        // Unchanged text writes nothing, so repeated stops without edits add no snapshots.
        if (content == article.content) return
        // A positive id means the article is already stored: its old content and title are
        // archived as a Snapshot, and the article is updated in the same transaction.
        if (article.id > 0) {
            //update
            session!!.db.withTransaction {
                // The snapshot must be built before article.content is reassigned below, or it
                // would hold the new text instead of the old.
                insert(Snapshot().apply {
                    this.content = this@EditorActivity.article.content
                    this.title = this@EditorActivity.article.title
                    this.article = this@EditorActivity.article
                })
                article.content = content
                update(article)
            }.blockingGet()
        } else {
            //insert
            article.content = content
            // blockingGet makes the insert finish before onStop returns.
            session!!.db.insert(article).blockingGet()
        }
    }

    override fun onBackPressed() {
        val controller = panelController
        // Back behaves as usual when there is no controller or the panel is not open; otherwise
        // the press only closes the panel.
        if (controller == null || !controller.consumeBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_preview -> {
                startActivity(PreviewActivity.newIntent(this, editor.text))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Turns keyboard height reports and assistant toggles into states. For example, a height of
     * 300 moves it to keyboard, an assistant toggle then moves it to panel, and a back press
     * returns it to normal.
     */
    private inner class PanelController : KeyboardHeightObserver {

        private val NORMAL_STATE = 0
        private val KEYBOARD_STATE = 1
        private val PANEL_STATE = 2

        private var panelState = NORMAL_STATE
        private var windowBackgroundColor = Color.BLACK
        private var primaryDarkColor = Color.TRANSPARENT

        init {
            // Reads the window background and colorPrimaryDark from the theme, each falling back
            // to black when it cannot be resolved.
            val typedArray = obtainStyledAttributes(
                    TypedValue().resourceId,
                    intArrayOf(android.R.attr.windowBackground, R.attr.colorPrimaryDark)
            )
            windowBackgroundColor = typedArray.getColor(0, Color.BLACK)
            primaryDarkColor = typedArray.getColor(1, Color.BLACK)
            typedArray.recycle()

            assistant.onTogglePanelListener = object : EditorAssistantView.OnTogglePanelListener {
                override fun onToggle(isShow: Boolean) {
                    // Toggles only move between keyboard and panel; a toggle in normal state is
                    // ignored.
                    if (isShow && panelState == KEYBOARD_STATE) {
                        applyPanelState(PANEL_STATE)
                    } else if (!isShow && panelState == PANEL_STATE) {
                        applyPanelState(KEYBOARD_STATE)
                        // Closing the panel reopens the keyboard so that the screen matches
                        // keyboard state again.
                        KeyboardUtils.showKeyboard(editor)
                    }
                }
            }
        }

        private fun applyPanelState(state: Int) {
            // Re-applying the current state does nothing, so repeated positive height reports do
            // not replay the toolbar animation.
            if (panelState == state) {
                return
            }
            panelState = state
            if (state == NORMAL_STATE) {
                animatedToolbarHelper.show(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = primaryDarkColor
                    window.decorView.systemUiVisibility = 0
                }
                editor.setEnableAutoKeyboard(true)
                assistant.hide()

            } else if (state == KEYBOARD_STATE) {
                animatedToolbarHelper.hide(true)
                editor.setEnableAutoKeyboard(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = windowBackgroundColor
                    val delegate = Colorful.getThemeDelegate()
                    // On light themes, M and later get dark status bar icons; earlier versions
                    // cannot set them, so the bar is made grey instead.
                    if (!delegate.isDark()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LOW_PROFILE)
                        } else {
                            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE)
                            window.statusBarColor = Color.GRAY
                        }
                    }
                }
                assistant.show()

            } else if (state == PANEL_STATE) {
                // Hiding the keyboard here produces a height of 0, which onKeyboardHidden ignores
                // because the state is already panel. The toolbar, status bar and assistant stay
                // as they were in keyboard state.
                KeyboardUtils.hideKeyboard(this@EditorActivity)
                editor.setEnableAutoKeyboard(false)
            }
        }

        fun showKeyboardPanel(keyboardHeight: Int) {
            applyPanelState(KEYBOARD_STATE)
            assistant.keyboardHeight = keyboardHeight
        }

        fun onKeyboardHidden() {
            // Only keyboard state falls back to normal, so a keyboard closed by opening the panel
            // keeps the panel state.
            if (panelState == KEYBOARD_STATE) {
                applyPanelState(NORMAL_STATE)
            }
        }

        fun consumeBackPress(): Boolean {
            if (panelState == PANEL_STATE) {
                applyPanelState(NORMAL_STATE)
                return true
            }
            return false
        }

        fun release() {
        }

        /**
         * Any positive height counts as shown and refreshes assistant.keyboardHeight on each
         * report; a height of 0 is treated as hidden.
         */
        override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
            if (height > 0) {
                showKeyboardPanel(height)
            } else {
                onKeyboardHidden()
            }
        }
    }


    companion object {

        /**
         * A null channel yields id -1, which onCreate resolves to a new Channel().
         */
        fun newIntent(context: Context, channel: Channel?): Intent = context.intentFor<EditorActivity>("key_channel_id" to (channel?.id ?: -1L))

        fun newIntent(context: Context, article: Article): Intent = context.intentFor<EditorActivity>("key_article_id" to article.id)
    }

}
