/*
 * Re-renders the Markdown in an EditText while it is being edited. The constructor registers a
 * TextWatcher that records whether the latest change added no characters, then calls process with
 * the whole text after each change. process cancels any pending render, parses the text with a
 * flexmark parser set up for tables and strikethrough/subscript, and passes the result to
 * EditableRender with the same Editable. After an insertion this runs at once. After a deletion it
 * is posted to the main thread 70 ms later, so a fast run of deletions leads to one render.
 */
package net.idik.artemis.model.markdown.editable

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughSubscriptExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.options.MutableDataHolder
import com.vladsch.flexmark.util.options.MutableDataSet

class EditableMarkdownEngine(val context: Context, editText: EditText) {


    private val dataHolder: MutableDataHolder
    private val parser: Parser
    private val handler: Handler


    init {

        editText.addTextChangedListener(object : TextWatcher {

            // Carries the kind of change from onTextChanged to afterTextChanged, which receives no
            // counts.
            var deleting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of characters inserted. A backspace gives before=1 and
                // count=0, so it counts as deleting. Replacing a selection with typed text gives
                // count>0, so it does not.
                deleting = count == 0
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is skipped, so nothing is rendered.
                s ?: return
                process(s, deleting)
            }

        })

        // set extensions for flexmark-java
        dataHolder = MutableDataSet()
                .set(Parser.EXTENSIONS, listOf(
                        TablesExtension.create(),
                        StrikethroughSubscriptExtension.create()
                ))

        parser = Parser.builder(dataHolder).build()


        handler = Handler(Looper.getMainLooper())
    }

    fun process(editable: Editable, deleting: Boolean) {

        // Clears everything this handler has queued, including an earlier delayed render. Only the
        // newest request therefore survives, and an insertion cancels a pending deletion render
        // before rendering at once.
        handler.removeCallbacksAndMessages(null)

        // is deleting?
        if (deleting) {
            // re-render after a short delay
            handler.postDelayed(Runnable {
                // The delayed task reads the Editable as it stands when the 70 ms have passed, not
                // as it was when the task was posted.
                editable
                        .let {
                            parser.parse(it.toString())
                        }
                        .let {
                            EditableRender(context, editable).render(it)
                        }
            }, 70)
        } else {
            // Insertions render synchronously inside afterTextChanged, on the same Editable the
            // user is editing.
            editable
                    .let {
                        parser.parse(it.toString())
                    }
                    .let {
                        EditableRender(context, editable).render(it)
                    }
        }


    }

    companion object {


        /**
         * Uses the field's own context, so the engine renders with the context the view belongs
         * to.
         */
        fun attach(editText: EditText): EditableMarkdownEngine {
            return editText.context.let {
                EditableMarkdownEngine(it, editText)
            }

        }


    }

}
