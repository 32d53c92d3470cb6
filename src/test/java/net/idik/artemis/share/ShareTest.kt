/*
 * Checks sharing from the preview and viewer screens. With storage permission granted, the share
 * action shows a loading HUD, saves a JPEG in the public Pictures folder that is as wide as the
 * content and 500 pixels taller, and offers it through a chooser. A capture that fails shows a
 * snackbar and starts nothing. A refused permission shows either a message or an alert that leads
 * to the app's settings screen. The main looper is idled after each step so that work posted back
 * to it has run before the checks.
 */
package net.idik.artemis.share

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_preview.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.viewer.PreviewActivity
import net.idik.artemis.viewer.ViewerActivity
import net.idik.core.session.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @get:Rule
    val sessionRule = SessionRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both storage permissions are always granted or refused together.
     */
    private val permissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    private val pictures get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    /** Robolectric's WebView takes no frame from a layout pass: it gets its measured size, as on a device. */
    private fun <A : Activity> A.framed() = apply {
        // left and top stay at 0, so setting right and bottom to the measured size makes width and
        // height equal to that size.
        findViewById<View>(R.id.content).run {
            right = measuredWidth
            bottom = measuredHeight
        }
    }

    /**
     * The preview renders the given markdown directly, with no stored article.
     */
    private fun preview() =
        Robolectric.buildActivity(PreviewActivity::class.java, PreviewActivity.newIntent(app, "# Shared")).setup().get().framed()

    private fun viewer(): ViewerActivity {
        val article = Article().apply {
            channel = Channel()
            content = "# Shared"
        }
        // The article must be in the current session's database before the viewer opens it, and
        // blockingGet waits for the insert to finish; the double-bang needs the rule to have
        // opened a session.
        Session.current!!.db.insert(article).blockingGet()
        return Robolectric.buildActivity(ViewerActivity::class.java, ViewerActivity.newIntent(app, article)).setup().get().framed()
    }

    private fun share(activity: Activity) {
        // Idling lets the posted capture, the HUD dismissal and the chooser launch run before the
        // test looks at them.
        shadowOf(activity).clickMenuItem(R.id.action_share)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * rationale true means the system would still ask again. Denied results are delivered for
     * exactly the permissions of the last request.
     */
    private fun refuse(activity: Activity, rationale: Boolean) {
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        // Pops the prompt intent so that later nextStartedActivity checks see only what the
        // refusal itself started.
        shadowOf(activity).nextStartedActivity // the system's permission prompt
    }

    /**
     * Gathers TextView texts depth-first through nested groups; other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Null when no snackbar is on screen.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    /** The HUD was shown with its message and is gone again. */
    private fun assertHudCameAndWent(activity: Activity) {
        // The latest dialog has to hold only the loading text and must no longer be showing.
        val hud = ShadowDialog.getLatestDialog()
        assertEquals(listOf(activity.getString(R.string.hub_loading)), texts(hud.window!!.decorView))
        assertFalse(hud.isShowing)
    }

    @Test
    fun shareSavesTheCaptureWithTheStripAndOffersIt() {
        shadowOf(app).grantPermissions(*permissions)
        for (activity in listOf(preview(), viewer())) {
            share(activity)
            assertHudCameAndWent(activity)
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(activity.getString(R.string.share_via), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("image/*", send.type)
            // The stream Uri's path is read as a file path, so the saved image is decoded straight
            // from disk.
            val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
            assertEquals(pictures, file.parentFile)
            assertEquals("jpg", file.extension)
            val saved = BitmapFactory.decodeFile(file.path)
            assertEquals(activity.content.width, saved.width)
            // The saved image is the framed content's width and its height plus 500.
            assertEquals(activity.content.height + 500, saved.height)
        }
    }

    @Test
    fun failedCaptureShowsTheFailure() {
        shadowOf(app).grantPermissions(*permissions)
        // Left without a frame, the content cannot be captured
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, PreviewActivity.newIntent(app, "# Shared")).setup().get()
        share(preview)
        assertHudCameAndWent(preview)
        assertEquals(preview.getString(R.string.share_failure), snackbar(preview))
        // A failed capture offers nothing to share.
        assertNull(shadowOf(preview).nextStartedActivity)
    }

    @Test
    fun refusedStoragePermissionStopsTheShare() {
        // Refused while the system would still ask again: a message
        val viewer = viewer()
        share(viewer)
        // The system would still ask again, so only the denial message appears and no screen is
        // started.
        refuse(viewer, rationale = true)
        assertEquals(viewer.getString(R.string.permissions_request_denied_tips_text), snackbar(viewer))
        assertNull(shadowOf(viewer).nextStartedActivity)
        // Refused for good: the alert opens the app's settings screen
        val preview = preview()
        share(preview)
        refuse(preview, rationale = false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(preview).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is aimed at this app through "package:" and its package name.
        assertEquals("package:" + app.packageName, settings.dataString)
    }
}
