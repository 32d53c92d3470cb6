// Stand-in for gun0912.tedbottompicker (TedBottomPicker): a bottom sheet listing MediaStore's pictures plus an online entry.
package gun0912.tedbottompicker

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class TedBottomPicker : BottomSheetDialogFragment() {

    private var onImageSelectedListener: ((Uri) -> Unit)? = null
    private var onOnlineItemSelectedCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        // Rows are plain text titles in a list, with the online entry first, no thumbnails and no
        // camera or gallery tile, unlike TedBottomPicker, whose sheet is a thumbnail grid with
        // camera and gallery tiles by default.
        recyclerView.adapter = EntryAdapter(listOf(Entry(ONLINE_ENTRY_TEXT, null)) + queryPictures())
        return recyclerView
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    /**
     * Hands a picture picked online to the image listener, as a local pick would be, and closes.
     */
    fun onOnlineResult(uri: Uri) {
        onImageSelectedListener?.invoke(uri)
        close()
    }

    private fun close() {
        if (isAdded) dismissAllowingStateLoss()
    }

    /**
     * The device's pictures, newest first, each with its content uri and file name.
     */
    private fun queryPictures(): List<Entry> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)
        val cursor = requireContext().contentResolver
            .query(collection, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")
            ?: return emptyList()
        return cursor.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val entries = ArrayList<Entry>()
            while (it.moveToNext()) {
                val id = it.getLong(idColumn)
                entries.add(Entry(it.getString(nameColumn) ?: id.toString(), ContentUris.withAppendedId(collection, id)))
            }
            entries
        }
    }

    private fun onEntryClicked(entry: Entry) {
        if (entry.uri == null) {
            // The sheet stays open: the online result comes back through onOnlineResult.
            onOnlineItemSelectedCallback?.invoke()
        } else {
            onImageSelectedListener?.invoke(entry.uri)
            close()
        }
    }

    /**
     * A row of the sheet; the online entry has no uri.
     */
    private class Entry(val title: String, val uri: Uri?)

    private inner class EntryAdapter(private val entries: List<Entry>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = (16 * parent.resources.displayMetrics.density).toInt()
            val row = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            (holder.itemView as TextView).text = entry.title
            holder.itemView.setOnClickListener { onEntryClicked(entry) }
        }

        override fun getItemCount() = entries.size
    }

    /**
     * The picker is shown later through show(activity's fragment manager).
     */
    class Builder(@Suppress("UNUSED_PARAMETER") activity: FragmentActivity) {
        private var onImageSelectedListener: ((Uri) -> Unit)? = null
        private var onOnlineItemSelectedCallback: (() -> Unit)? = null

        fun setOnImageSelectedListener(listener: (Uri) -> Unit) = apply { onImageSelectedListener = listener }

        fun setOnOnlineItemSelectedCallback(callback: () -> Unit) = apply { onOnlineItemSelectedCallback = callback }

        fun create(): TedBottomPicker = TedBottomPicker().also {
            it.onImageSelectedListener = onImageSelectedListener
            it.onOnlineItemSelectedCallback = onOnlineItemSelectedCallback
        }
    }

    companion object {
        const val TAG = "TedBottomPicker"
        private const val ONLINE_ENTRY_TEXT = "Online"
    }
}
