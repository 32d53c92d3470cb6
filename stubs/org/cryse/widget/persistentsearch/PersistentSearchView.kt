// Stand-in for org.cryse.widget.persistentsearch (PersistentSearchView): a search bar with a home button and a text box.
package org.cryse.widget.persistentsearch

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * The AttributeSet reaches only LinearLayout, so the view's own XML attributes are ignored, and
 * there is no suggestion list, logo text or menu, unlike PersistentSearchView, which reads its
 * styled attributes and shows suggestions under the bar.
 */
class PersistentSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface HomeButtonListener {
        fun onHomeButtonClick()
    }

    interface SearchListener {
        fun onSearchEditOpened()
        fun onSearchExit()
        fun onSearchEditClosed()
        fun onSearch(query: String?)
        fun onSearchEditBackPressed(): Boolean
        fun onSearchTermChanged(term: String?)
        fun onSearchCleared()
    }

    private var homeButtonListener: HomeButtonListener? = null
    private var searchListener: SearchListener? = null
    private var editing = false

    private val homeButton = ImageButton(context).apply {
        setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material)
        setBackgroundColor(Color.TRANSPARENT)
        contentDescription = "home"
        setOnClickListener { homeButtonListener?.onHomeButtonClick() }
    }

    private val searchBox = BackAwareEditText(context).apply {
        setSingleLine(true)
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setBackgroundColor(Color.TRANSPARENT)
        setOnFocusChangeListener { _, hasFocus ->
            // A tap into the box opens editing as openSearch does.
            if (hasFocus && !editing) {
                editing = true
                searchListener?.onSearchEditOpened()
            }
        }
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = text.toString()
                cancelEditing()
                searchListener?.onSearch(query)
                true
            } else {
                false
            }
        }
        addTextChangedListener(object : TextWatcher {
            private var wasEmpty = true

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                wasEmpty = s.isNullOrEmpty()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                searchListener?.onSearchTermChanged(s?.toString())
                if (s.isNullOrEmpty() && !wasEmpty) searchListener?.onSearchCleared()
            }
        })
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(homeButton, LayoutParams(size, size))
        addView(searchBox, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * Puts the text in the box and opens it for editing.
     */
    fun openSearch(text: String?) {
        searchBox.setText(text)
        searchBox.setSelection(searchBox.text.length)
        editing = true
        searchBox.requestFocus()
        inputMethodManager().showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT)
        searchListener?.onSearchEditOpened()
    }

    /**
     * Closes editing; the text stays. An empty box also leaves the search.
     */
    fun cancelEditing() {
        if (!editing) return
        editing = false
        searchBox.clearFocus()
        inputMethodManager().hideSoftInputFromWindow(searchBox.windowToken, 0)
        searchListener?.onSearchEditClosed()
        if (searchBox.text.isEmpty()) searchListener?.onSearchExit()
    }

    fun setHomeButtonListener(listener: HomeButtonListener) {
        homeButtonListener = listener
    }

    fun setSearchListener(listener: SearchListener) {
        searchListener = listener
    }

    private fun inputMethodManager() =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Back while editing goes to the listener first; unless it takes it, editing closes.
     */
    private inner class BackAwareEditText(context: Context) : EditText(context) {
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
            if (editing && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (searchListener?.onSearchEditBackPressed() != true) cancelEditing()
                return true
            }
            return super.onKeyPreIme(keyCode, event)
        }
    }
}
