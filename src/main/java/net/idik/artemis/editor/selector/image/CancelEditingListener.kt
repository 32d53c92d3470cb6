package net.idik.artemis.editor.selector.image

import android.view.View

import org.cryse.widget.persistentsearch.PersistentSearchView

/**
 * Cancels editing of the given PersistentSearchView when clicked.
 */
internal class CancelEditingListener(private val searchView: PersistentSearchView) : View.OnClickListener {

    /**
     * Clicking the view only cancels editing in the search view.
     */
    override fun onClick(v: View) {
        searchView.cancelEditing()
    }
}
