/*
 * Shows one stored article rendered as styled markdown and lets the user share the rendered view
 * as an image. Only the article id travels in the launching intent built by newIntent; onCreate
 * reads it, looks the article up in the session database and loads its content into the view.
 * Sharing goes through permissionHelper, which relies on the activity forwarding permission
 * results to it, and then either shares, reports the denial, or offers the app settings screen.
 */
package net.idik.artemis.viewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_viewer.*
import net.idik.artemis.R
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.model.markdown.viewer.css.styles.ArtemisCss
import net.idik.artemis.share.ShareMe
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.core.session.session
import net.idik.utils.PermissionHelper
import net.idik.utils.T
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class ViewerActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context, article: Article): Intent {
            // The extra key must match the one read in onCreate.
            return AnkoInternals.createIntent(context, ViewerActivity::class.java, arrayOf("key_article_id" to article.id))
        }
    }

    /**
     * Assigned in onCreate only after a valid id is found.
     */
    private lateinit var article: Article

    private val permissionHelper: PermissionHelper = PermissionHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewer)

        // The style sheet is attached before any markdown is loaded.
        content.addStyleSheet(ArtemisCss())

        // -1 is the fallback when the intent has no id extra; in that case the activity closes
        // without loading anything.
        val articleId = intent.getLongExtra("key_article_id", -1)
        if (articleId == -1L) {
            finish()
            return
        }
        // Throws if no session is open; Core opens one during application start.
        val session = this.session!!

        // first() throws if no article row has this id.
        article = session.db.select(Article::class).where(Article.ID.eq(articleId)).get().first()
        content.loadMarkdown(article.content)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_preview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The share item consumes the event by returning true; any other item falls through to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.action_share -> {
            shareContent()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun shareContent() {
        // Both storage permissions are checked together; success shares the content view as an
        // image, denial shows an error message, and never ask again offers the settings dialog.
        permissionHelper.check(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onSuccess(Runnable { ShareMe.shareImage(this@ViewerActivity, content) })
                .onDenied(Runnable { T.error(this@ViewerActivity, R.string.permissions_request_denied_tips_text) })
                .onNeverAskAgain(PermissionSettingsPrompt(this))
                .run()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper cannot see the grant outcome, or run the callbacks set in shareContent,
        // unless the result is forwarded here.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Keeps the activity so the dialog can reach its private permissionHelper.
     */
    private class PermissionSettingsPrompt(val activity: ViewerActivity) : Runnable {
        override fun run() {
            activity.alert {
                titleResource = R.string.permissions_request_fail_dialog_title
                messageResource = R.string.permissions_request_never_ask_again_handle_dialog_content

                // The negative button only dismisses the dialog.
                negativeButton(R.string.common_negative_button_text) {}
                positiveButton(R.string.permissions_request_never_ask_again_handle_dialog_positive_text) {
                    activity.permissionHelper.startApplicationSettingsActivity()
                }
            }.show()
        }
    }
}
