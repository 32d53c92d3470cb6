/*
 * Renders markdown passed in the launch intent with a stylesheet and offers a share action in the
 * menu. Sharing first checks storage read and write permissions through PermissionHelper. When
 * they are granted, it hands the rendered view to ShareMe for capture. When they are denied, it
 * shows an error; when they are permanently denied, it shows a dialog leading to the app's
 * settings. Permission results are forwarded to the same helper instance.
 */
package net.idik.artemis.viewer

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_preview.*
import net.idik.artemis.R
import net.idik.artemis.model.markdown.viewer.css.styles.ArtemisCss
import net.idik.artemis.share.ShareMe
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.utils.PermissionHelper
import net.idik.utils.T
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

@Backable
class PreviewActivity : BaseActivity() {

    companion object {
        /**
         * The extra key must match the one read in onCreate.
         */
        fun newIntent(context: Context, content: CharSequence) =
                context.intentFor<PreviewActivity>(
                        "key_article_content" to content)
    }

    /**
     * Created along with the activity so both the permission check and NeverAskAgainAction use
     * this one instance.
     */
    private val permissionHelper = PermissionHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preview)
        // The stylesheet is added before the markdown loads.
        content.addStyleSheet(ArtemisCss())

        // A missing extra loads an empty string, so the view renders nothing.
        content.loadMarkdown(intent.getCharSequenceExtra("key_article_content")?.toString() ?: "")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_preview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item falls through to the superclass.
        when (item?.itemId) {
            R.id.action_share -> {
                shareContent()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun shareContent() {
        permissionHelper.check(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onSuccess {
                    // The rendered markdown view itself is what gets captured and shared.
                    ShareMe.shareImage(this, content)
                }
                .onDenied {
                    T.error(this, R.string.permissions_request_denied_tips_text)
                }
                .onNeverAskAgain(NeverAskAgainAction(this))
                .run()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * As a nested class it keeps an explicit activity reference to reach the private
     * permissionHelper.
     */
    private class NeverAskAgainAction(private val activity: PreviewActivity) : Runnable {
        override fun run() {
            activity.alert {
                titleResource = R.string.permissions_request_fail_dialog_title
                messageResource = R.string.permissions_request_never_ask_again_handle_dialog_content
                // The empty handler only closes the dialog.
                negativeButton(R.string.common_negative_button_text) { }
                positiveButton(R.string.permissions_request_never_ask_again_handle_dialog_positive_text) {
                    activity.permissionHelper.startApplicationSettingsActivity()
                }
            }.show()
        }
    }
}
