/*
 * Lets the user choose the editor's horizontal margin with a seek bar and previews it as left and
 * right padding on a demo text rendered from markdown. onCreate sets the bar's range, copies the
 * saved text size onto the demo, renders the demo string, and only then applies the saved margin.
 * Every change, from the bar or the reset menu item, goes through applyMargin, which keeps the
 * margin field, the padding and the bar in step. The field is written to Pref only in onStop.
 */
package net.idik.artemis.settings.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.options.MutableDataSet
import com.warkiz.widget.IndicatorSeekBar
import kotlinx.android.synthetic.main.activity_text_size_setting.*
import net.idik.artemis.R
import net.idik.artemis.model.markdown.editable.EditableRender
import net.idik.core.Pref
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.utils.extensions.getDp
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.collections.listOf

@Backable
class MarginSettingActivity : BaseActivity() {

    /**
     * Enables the table and strikethrough/subscript extensions, so the demo string is parsed with
     * that syntax as well as plain markdown.
     */
    private val parserOptions = MutableDataSet()
            .set(Parser.EXTENSIONS, listOf(
                    TablesExtension.create(),
                    StrikethroughSubscriptExtension.create()))
    private val parser = Parser.builder(parserOptions).build()
    /**
     * Last applied margin in dp, and the value onStop saves; it is 0 until onCreate applies the
     * stored margin.
     */
    private var margin = 0f

    private fun applyMargin(margin: Float) {
        // The field is set before the bar moves, so if setProgress reports back through
        // onProgressChanged, the equality check there finds nothing new and stops.
        this@MarginSettingActivity.margin = margin

        // Converts the dp value with getDp, then truncates it to whole pixels.
        val px = getDp(margin).toInt()
        demoTextView?.setPadding(px, 0, px, 0)
        seekBar?.setProgress(margin)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_size_setting)

        // The range is set before applyMargin runs, so a stored value between 0 and 58 lands on
        // the bar as it is.
        seekBar.max = 58f
        seekBar.min = 0f
        // Shows the demo at the saved editor text size, so the margin preview matches the editor.
        demoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Pref.editorTextSize)

        val markdown = SpannableStringBuilder(getString(R.string.setting_text_size_demo))
        val document = parser.parse(markdown.toString())
        // EditableRender styles the same SpannableStringBuilder the parser read, and the styled
        // builder is then shown.
        EditableRender(this, markdown).render(document)
        demoTextView.text = markdown

        // Applied before the listener is attached, so the first setProgress does not pass through
        // it.
        applyMargin(Pref.editorMarginHorizontal)
        seekBar.setOnSeekChangeListener(object : IndicatorSeekBar.OnSeekBarChangeListener {
            override fun onSectionChanged(seekBar: IndicatorSeekBar?, thumbPosOnTick: Int, textBelowTick: String?, fromUserTouch: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?, thumbPosOnTick: Int) {
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
            }

            override fun onProgressChanged(seekBar: IndicatorSeekBar?, progress: Int, progressFloat: Float, fromUserTouch: Boolean) {
                // Skips values equal to the current margin, for example a report caused by
                // applyMargin's own setProgress.
                if (margin != progressFloat) {
                    applyMargin(progressFloat)
                }
            }
        })
    }

    override fun onStop() {
        Pref.editorMarginHorizontal = margin
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_setting_horizontal_margin, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_default) {
            // Resets to 4 dp on screen only; like any other change, it is persisted when onStop
            // runs.
            applyMargin(4f)
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    companion object {
        /**
         * Builds an explicit intent for this screen with no extras.
         */
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, MarginSettingActivity::class.java, emptyArray())
    }
}
