/*
 * Drives image selection from the editor under Robolectric, from both ends. Tapping the image span
 * of `![cat](x)` opens a bottom picker whose first row is "Online" and whose other rows come from
 * the fake MediaStore provider `Pictures`. Picking a row rewrites the image URL, and refusing the
 * storage permissions reports null or leads to the settings screen. The online tests run
 * `OnlineImageSelectorActivity` against an `ImageSearchServer` that serves 25 PNGs. That server
 * lives in the companion object, so every test shares it, and `emptyAndFailedSearches` must
 * restart it on the same port.
 */
package net.idik.artemis.editor.selector

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import gun0912.tedbottompicker.TedBottomPicker
import kotlinx.android.synthetic.main.activity_editor.*
import kotlinx.android.synthetic.main.activity_online_image_selector.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.editor.EditorActivity
import net.idik.artemis.editor.selector.image.OnlineImageSelectorActivity
import net.idik.artemis.model.markdown.editable.spans.image.selector.ImageSelectorProxyFragment
import net.idik.artemis.model.search.online.image.net.SearchImageItem
import net.idik.artemis.waitUntil
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.stubs.imagesearch.ImageSearchServer
import net.idik.utils.widget.StatefulLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageSelectorTest {
    @get:Rule
    val sessionRule = SessionRule()

    /** One picture in MediaStore: id 7, cat.jpg at /sdcard/cat.jpg. */
    class Pictures : ContentProvider() {
        // Returning true reports the provider as loaded, so Robolectric can register it.
        override fun onCreate() = true
        // Ignores uri, selection, arguments and sort order, so every query answers with the same
        // single row.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                // Each requested column is looked up by name, so `_id`, `_display_name` and
                // `_data` get the fixed values and any other column gets null; the caller must
                // pass a non-null projection.
                addRow(projection!!.map { mapOf("_id" to 7, "_display_name" to "cat.jpg", "_data" to "/sdcard/cat.jpg")[it] })
            }
        // The provider is read-only: insert returns no Uri, and delete and update report 0 rows.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /**
     * Runs every callback queued on the main looper, so posted work has finished before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An editor holding `![cat](x)`, its image icon tapped. */
    private fun tapImageIcon(): EditorActivity {
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        val editor = activity.editor
        editor.setText("![cat](x)")
        idle()
        // One pixel below the top of the first text line, offset by the padding, so the touch
        // lands on the text's first character, where `![cat](x)` starts.
        val y = editor.totalPaddingTop + editor.layout.getLineTop(0) + 1f
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, editor.totalPaddingLeft + 1f, y, 0)
        // Only an ACTION_UP is sent, and the assertion needs the movement method to report the
        // event as handled.
        assertTrue(editor.movementMethod.onTouchEvent(editor, editor.text, up))
        idle()
        return activity
    }

    /**
     * A nullable cast, so a dismissed picker yields null instead of throwing.
     */
    private fun picker(activity: EditorActivity) =
        activity.supportFragmentManager.findFragmentByTag(TedBottomPicker.TAG) as TedBottomPicker?

    private fun proxy(activity: EditorActivity) = activity.supportFragmentManager.findFragmentByTag(ImageSelectorProxyFragment.TAG)

    /**
     * Assumes the picker's root view is a RecyclerView whose rows are TextViews; only children
     * that are currently laid out are returned.
     */
    private fun rows(activity: EditorActivity): List<TextView> {
        val list = picker(activity)!!.view as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * JUnit builds a new test instance per test, so this list starts empty in each one.
     */
    private val results = ArrayList<String?>()

    /** An editor whose image selection the user refused. */
    private fun selectAndRefuse(rationale: Boolean): EditorActivity {
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        // This flag picks the refusal branch: true leads to a snackbar and a null result, false to
        // the alert that opens the settings screen.
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        ImageSelectorProxyFragment.select(activity, "cat") { results.add(it) }
        idle()
        // Replies with the same request code and permission list the proxy fragment asked for, so
        // its permission callback matches the request.
        val request = shadowOf(activity).lastRequestedPermission
        // Every requested permission is answered as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        // The prompt's intent is popped here so the next `nextStartedActivity` read in the test
        // sees only later launches.
        shadowOf(activity).nextStartedActivity // the system's permission prompt
        return activity
    }

    /**
     * Builds the selector intent for the keyword and opens it through the overload below.
     */
    private fun open(keyword: String): OnlineImageSelectorActivity = open(OnlineImageSelectorActivity.newIntent(app, keyword))

    /** Opens the selector and lets the load of its starting keyword finish. */
    private fun open(intent: Intent): OnlineImageSelectorActivity {
        val activity = Robolectric.buildActivity(OnlineImageSelectorActivity::class.java, intent).setup().get()
        waitUntil { activity.adapter.data != null }
        return activity
    }

    /**
     * `data` stays null until the adapter receives its first result list, which `open` waits for.
     */
    private val OnlineImageSelectorActivity.adapter get() = recyclerView.adapter as SlimAdapterEx
    /**
     * The search view's text box is found among its direct children; `single()` throws unless
     * exactly one of them is an EditText.
     */
    private val OnlineImageSelectorActivity.box get() = (0 until searchView.childCount).map { searchView.getChildAt(it) }.filterIsInstance<EditText>().single()

    /** Types the word and presses the keyboard's search key. */
    private fun OnlineImageSelectorActivity.search(word: String) {
        box.setText(word)
        // Simulates the keyboard's search key, which fires the box's editor-action listener just
        // as a real key press would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * The URL the server gives a file, for example `baseUrl + "images/cat02.png"` for cat02.png.
     */
    private fun url(name: String) = server.baseUrl + "images/" + name

    @Test
    fun pickedLocalPictureReplacesTheImageUrl() {
        // Granted up front, so tapping the icon skips the permission flow.
        shadowOf(app).grantPermissions(*permissions)
        // "media" is the MediaStore authority, so the picker's queries for local pictures reach
        // `Pictures`.
        Robolectric.setupContentProvider(Pictures::class.java, "media")
        val activity = tapImageIcon()
        // cat.jpg is the `_display_name` from the fake provider and follows the fixed "Online"
        // row.
        assertEquals(listOf("Online", "cat.jpg"), rows(activity).map { it.text.toString() })
        rows(activity)[1].performClick()
        idle()
        assertEquals("![cat](file:///sdcard/cat.jpg)", activity.editor.text.toString())
        assertNull(picker(activity))
        // Having reported, the headless fragment is gone
        assertNull(proxy(activity))
    }

    @Test
    fun refusedPermissionsReportNullOrLeadToTheSettings() {
        // Refused while the system would still ask again: a message, and null for the caller
        var activity = selectAndRefuse(rationale = true)
        // The caller's callback ran exactly once, with null.
        assertEquals(listOf<String?>(null), results)
        assertEquals(activity.getString(R.string.permissions_request_denied_tips_text),
            activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        assertNull(picker(activity))
        assertNull(proxy(activity))
        // Refused for good: the alert opens the app's settings screen
        activity = selectAndRefuse(rationale = false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the positive button's click handler before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The `package:` data scopes the settings screen to this app.
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun onlinePictureGoesIntoTheEditorAndACancelledSearchChangesNothing() {
        shadowOf(app).grantPermissions(*permissions)
        val editor = tapImageIcon()
        // Cancelled: the home button leaves the search with nothing
        rows(editor)[0].performClick()
        // The exact request intent is kept so the result can later be delivered against it with
        // `receiveResult`.
        var request = shadowOf(editor).nextStartedActivityForResult.intent
        var online = open(request)
        // The box starts with "cat", the alt text of `![cat](x)`.
        assertEquals("cat", online.box.text.toString())
        (online.searchView.getChildAt(0) as ImageButton).performClick()
        assertTrue(online.isFinishing)
        // Hands back whatever code and intent the finished selector set, just as the framework
        // would.
        shadowOf(editor).receiveResult(request, shadowOf(online).resultCode, shadowOf(online).resultIntent)
        idle()
        assertEquals("![cat](x)", editor.editor.text.toString())
        // After a cancel the text is unchanged and the picker stays open for another choice.
        assertNotNull(picker(editor))
        // Chosen: the tapped picture's URL replaces the image's
        rows(editor)[0].performClick()
        request = shadowOf(editor).nextStartedActivityForResult.intent
        online = open(request)
        online.search("cat")
        waitUntil { online.adapter.data?.size == 20 }
        // Position 1 holds cat02.png, since results arrive in file-name order (see the paging
        // test); the click sets RESULT_OK with that URL.
        online.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(online).resultCode)
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(online).resultIntent)
        idle()
        assertEquals("![cat](${url("cat02.png")})", editor.editor.text.toString())
        // A successful choice closes the picker.
        assertNull(picker(editor))
    }

    @Test
    fun loadMoreAsksFromTheCurrentCountUntilAnEmptyPage() {
        val online = open("cat")
        val adapter = online.adapter
        online.search("cat")
        waitUntil { adapter.data?.size == 20 }
        // Results are laid out in a grid of 3 columns.
        assertEquals(3, (online.recyclerView.layoutManager as GridLayoutManager).spanCount)
        // Scrolling to the last item requests the next page from offset 20, the current count; the
        // server has 25 files, so 5 more arrive.
        online.recyclerView.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data!!.size == 25 }
        // A second scroll asks from offset 25 and gets an empty page; waiting on itemCount checks
        // that the list settles at 25 rows.
        online.recyclerView.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.itemCount == 25 }
        // Zero-padded names keep file-name order equal to numeric order, so the list reads cat01
        // to cat25.
        assertEquals((1..25).map { url("cat%02d.png".format(it)) }, adapter.data!!.map { (it as SearchImageItem).url })
        // A new search pages again from its own start
        online.recyclerView.scrollToPosition(0)
        // A new search drops the old pages and starts again at offset 0, giving 20, and paging
        // from there gives 25 rather than 45.
        online.search("cat")
        waitUntil { adapter.data?.size == 20 }
        online.recyclerView.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data!!.size == 25 }
    }

    @Test
    fun emptyAndFailedSearches() {
        // Every served file is named cat…, so "dog" matches nothing.
        val online = open("dog")
        online.search("dog")
        // The loading state is set at once, before the background search returns.
        assertEquals(StatefulLayout.STATE_LOADING, online.statefulLayout.state)
        waitUntil { online.statefulLayout.state == StatefulLayout.STATE_CONTENT }
        // An empty result shows a single TextView row with the empty-state text, not the empty
        // state of the StatefulLayout.
        assertEquals(online.getString(R.string.online_image_empty_text), (online.recyclerView.getChildAt(0) as TextView).text.toString())
        // A failed request shows the error state; its retry searches again
        server.stop()
        // The finally block restarts the server on its first port even if the wait fails, so
        // `baseUrl` and the system property stay valid for later tests.
        try {
            online.search("cat")
            waitUntil { online.statefulLayout.state == StatefulLayout.STATE_ERROR }
        } finally {
            server.start(port)
        }
        // The error view is the StatefulLayout's only LinearLayout child, and its second child is
        // the retry button.
        val errorView = (0 until online.statefulLayout.childCount).map { online.statefulLayout.getChildAt(it) }
            .filterIsInstance<LinearLayout>().single()
        (errorView.getChildAt(1) as Button).performClick()
        // Retry repeats the last keyword, "cat", so content returns with a first page of 20.
        waitUntil { online.statefulLayout.state == StatefulLayout.STATE_CONTENT && online.adapter.data?.size == 20 }
    }

    companion object {
        /** 25 small pictures cat01.png … cat25.png, searched by one server for the JVM. */
        private val folder: File = Files.createTempDirectory("pictures").toFile().apply {
            deleteOnExit()
            // 25 PNGs of 2×2 pixels named cat01.png to cat25.png, enough for a full page of 20
            // plus a short page of 5.
            for (i in 1..25) ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", File(this, "cat%02d.png".format(i)))
        }
        private val server = ImageSearchServer(folder)
        /**
         * `start()` returns the port, which is kept for the restart in `emptyAndFailedSearches`.
         */
        private val port = server.start()

        init {
            // Set when the test class is initialized, so the app's image search uses the local
            // server before any test opens the selector.
            System.setProperty("artemis.image.search.url", server.baseUrl)
        }
    }
}
