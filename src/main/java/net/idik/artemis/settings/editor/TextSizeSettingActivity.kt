/*
 * Lets the user choose the editor's text size with a seek bar and previews it on a demo text
 * rendered from markdown. onCreate pads the demo with the saved horizontal margin, renders the
 * demo string, then applies the saved text size. Every change, from the bar or the reset menu
 * item, goes through applyTextSize, which keeps the textSize field, the demo and the bar in step.
 * The field is written to Pref only in onStop.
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
class TextSizeSettingActivity : BaseActivity() {

    /**
     * Parses the demo with the table and strikethrough/subscript extensions, so that syntax is
     * styled in the preview.
     */
    private val parserOptions = MutableDataSet()
            .set(Parser.EXTENSIONS, listOf(
                    TablesExtension.create(),
                    StrikethroughSubscriptExtension.create()))
    private val parser = Parser.builder(parserOptions).build()
    /**
     * Last applied size in sp, and the value onStop saves; it is 0 until onCreate applies the
     * stored size.
     */
    private var textSize = 0f

    private fun applyTextSize(size: Float) {
        // The field is set before the bar moves, so if setProgress reports back through
        // onProgressChanged, the equality check there finds nothing new and stops.
        this@TextSizeSettingActivity.textSize = size
        demoTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        seekBar?.setProgress(textSize)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_size_setting)

        // Uses the saved margin, converted with getDp and truncated to pixels, so the preview
        // wraps like the editor.
        val px = getDp(Pref.editorMarginHorizontal).toInt()
        demoTextView.setPadding(px, 0, px, 0)

        val markdown = SpannableStringBuilder(getString(R.string.setting_text_size_demo))
        val document = parser.parse(markdown.toString())
        // EditableRender styles the parsed markdown into the same builder, which is then shown.
        EditableRender(this, markdown).render(document)
        demoTextView.text = markdown

        // Applied before the listener is attached, so this first setProgress does not pass through
        // it.
        applyTextSize(Pref.editorTextSize)
        seekBar.setOnSeekChangeListener(object : IndicatorSeekBar.OnSeekBarChangeListener {
            override fun onSectionChanged(seekBar: IndicatorSeekBar?, thumbPosOnTick: Int, textBelowTick: String?, fromUserTouch: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?, thumbPosOnTick: Int) {
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
            }

            override fun onProgressChanged(seekBar: IndicatorSeekBar?, progress: Int, progressFloat: Float, fromUserTouch: Boolean) {
                // Ignores values equal to the current size, such as a report caused by
                // applyTextSize's own setProgress.
                if (textSize != progressFloat) {
                    applyTextSize(progressFloat)
                }
            }
        })
    }

    override fun onStop() {
        Pref.editorTextSize = textSize
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_setting_text_size, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_default) {
            // Resets to 12 sp on screen only; the value is persisted when onStop runs.
            applyTextSize(12f)
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    companion object {
        /**
         * Builds an explicit intent for this screen with no extras.
         */
        fun newIntent(context: Context): Intent =
                AnkoInternals.createIntent(context, TextSizeSettingActivity::class.java, emptyArray())
    }
}
