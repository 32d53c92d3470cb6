/*
 * Drives the editor settings screens. The text size and margin seek bars change a demo text view
 * right away, and their values are checked in Pref once the activity has paused and stopped. The
 * shortcut screen lets items be dragged between its pinned, enabled and disabled sections, and the
 * new order is checked in Shortcuts and in a fresh screen. The first test runs three activities
 * one after another, so each later run shows what the earlier ones kept: the margin screen uses
 * the 20sp size, and the reopened size screen uses the 30dp margin.
 */
package net.idik.artemis.settings

import android.app.Activity
import android.content.res.Resources
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.thesurix.gesturerecycler.GestureAdapter
import kotlinx.android.synthetic.main.activity_shortcut_setting.*
import kotlinx.android.synthetic.main.activity_text_size_setting.*
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.artemis.model.shortcut.Shortcut
import net.idik.artemis.model.shortcut.Shortcuts
import net.idik.artemis.settings.editor.MarginSettingActivity
import net.idik.artemis.settings.editor.ShortcutSettingActivity
import net.idik.artemis.settings.editor.TextSizeSettingActivity
import net.idik.core.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class EditorSettingsTest {
    @get:Rule
    val sessionRule = SessionRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the controller, not the activity, so the test can later pause and stop it to make it
     * save.
     */
    private fun <T : Activity> start(type: Class<T>, intent: android.content.Intent): ActivityController<T> =
            Robolectric.buildActivity(type, intent).setup()

    /**
     * Converts sp to pixels with the app's display metrics, which is the unit TextView.textSize
     * reports.
     */
    private fun sp(size: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.resources.displayMetrics)

    /**
     * Converts dp with the system metrics and truncates to Int so the result can be compared with
     * integer padding.
     */
    private fun dp(size: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, Resources.getSystem().displayMetrics).toInt()

    @Test
    fun textSizeAndMarginFollowTheSeekBarAndAreKept() {
        var size = start(TextSizeSettingActivity::class.java, TextSizeSettingActivity.newIntent(app))
        with(size.get()) {
            // The seek bar's progress is a Float, and it starts at the default size of 12.
            assertEquals(12f, seekBar.progress)
            assertEquals(getString(R.string.setting_text_size_demo).length, demoTextView.text.length)
            // The demo text keeps the resource string's length but carries spans, so it is
            // rendered rather than plain.
            assertTrue((demoTextView.text as Spanned).getSpans(0, demoTextView.text.length, Any::class.java).isNotEmpty())
            seekBar.setProgress(20f)
            // Setting the progress changes the demo size at once, before anything is saved.
            assertEquals(sp(20f), demoTextView.textSize)
        }
        size.pause().stop()
        assertEquals(20f, Pref.editorTextSize)

        val margin = start(MarginSettingActivity::class.java, MarginSettingActivity.newIntent(app))
        with(margin.get()) {
            // The margin bar starts at its default of 4 and its maximum is 58.
            assertEquals(listOf(4f, 58f), listOf(seekBar.progress, seekBar.max))
            assertEquals(sp(20f), demoTextView.textSize)
            seekBar.setProgress(30f)
            // A margin of 30 pads both sides of the demo by 30dp.
            assertEquals(listOf(dp(30f), dp(30f)), listOf(demoTextView.paddingLeft, demoTextView.paddingRight))
            // The default menu action moves the bar back to 4 and the padding with it.
            shadowOf(this).clickMenuItem(R.id.action_default)
            assertEquals(4f, seekBar.progress)
            assertEquals(dp(4f), demoTextView.paddingLeft)
            // The bar is set back to 30 so that 30 is the value stored when the screen stops.
            seekBar.setProgress(30f)
        }
        margin.pause().stop()
        assertEquals(30f, Pref.editorMarginHorizontal)

        // A second run of the size screen reads the stored 20 and the 30dp margin from the margin
        // screen.
        size = start(TextSizeSettingActivity::class.java, TextSizeSettingActivity.newIntent(app))
        with(size.get()) {
            assertEquals(20f, seekBar.progress)
            assertEquals(sp(20f), demoTextView.textSize)
            assertEquals(dp(30f), demoTextView.paddingLeft)
            // The default action drops the size back to 12sp, and 12 is what gets stored.
            shadowOf(this).clickMenuItem(R.id.action_default)
            assertEquals(sp(12f), demoTextView.textSize)
        }
        size.pause().stop()
        assertEquals(12f, Pref.editorTextSize)
    }

    /**
     * Adapter data mixes section headers and Shortcut items; items become their labels while
     * headers stay as they are, so the list can be compared with plain strings.
     */
    private fun ShortcutSettingActivity.rows() = (recyclerView.adapter as GestureAdapter<*, *>).data.map { if (it is Shortcut) it.label else it }

    @Test
    fun shortcutsAreDraggedBetweenSectionsAndKept() {
        val pinned = app.getString(R.string.shortcut_settings_header_pinned)
        val enabled = app.getString(R.string.shortcut_settings_header_enable)
        val disabled = app.getString(R.string.shortcut_settings_header_disable)
        val arrows = Shortcuts.pinnedItems.map { it.label }
        val keys = listOf("#", ">", "*", ".", "_", "-", "~", "!", "[", "(", "|", ":", "`", "/")

        val controller = start(ShortcutSettingActivity::class.java, ShortcutSettingActivity.newIntent(app))
        val activity = controller.get()
        // At first, the two pinned arrows sit under the pinned header, all fourteen keys are
        // enabled, and the disabled section is empty.
        assertEquals(listOf(pinned) + arrows + enabled + keys + disabled, activity.rows())
        // Since "#" must be at position 4, positions 1 and 2 hold the two arrows and 3 holds the
        // enabled header.
        val shown = (0..4).map { activity.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(pinned, (shown[0] as TextView).text.toString())
        fun View.shows(id: Int) = findViewById<View>(id).visibility
        // An arrow row shows its icon and hides its label, while a key row such as "#" hides the
        // icon and shows its text.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(shown[1].shows(R.id.iconImageView), shown[1].shows(R.id.label)))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(shown[4].shows(R.id.iconImageView), shown[4].shows(R.id.label)))
        assertEquals("#", shown[4].findViewById<TextView>(R.id.label).text.toString())

        val adapter = activity.recyclerView.adapter as GestureAdapter<*, *>
        // Moving the first arrow above the pinned header is refused.
        assertFalse(adapter.onItemMove(1, 0))
        // Dragging "#" from 4 onto the enabled header at 3 moves it to the end of the pinned
        // section.
        assertTrue(adapter.onItemMove(4, 3))
        // After that move the thirteen remaining keys fill 5..17, so "/" sits at 17, and moving it
        // to 18 takes it past the disabled header.
        assertTrue(adapter.onItemMove(17, 18))
        controller.pause().stop()

        assertEquals(arrows + "#", Shortcuts.pinnedItems.map { it.label })
        assertEquals(listOf("/"), Shortcuts.disableItems.map { it.label })
        val again = start(ShortcutSettingActivity::class.java, ShortcutSettingActivity.newIntent(app)).get()
        // A fresh screen rebuilds the same order from what was stored: "#" is pinned, "/" is
        // disabled, and the other keys stay enabled.
        assertEquals(listOf(pinned) + arrows + "#" + enabled + keys.drop(1).dropLast(1) + disabled + "/", again.rows())
    }
}
