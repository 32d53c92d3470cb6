/*
 * Lets the user search online images for a keyword and returns the URL of the tapped image as the
 * result data. search() loads a first page of 20 and replaces the list. The adapter's load-more
 * callback then fetches further pages, starting at an offset equal to the number of results held
 * so far. Both paths share keyword, results and hasMore. Callers start the screen through select()
 * and pass their own onActivityResult through the companion's onActivityResult to receive the URI.
 */
package net.idik.artemis.editor.selector.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_online_image_selector.*

import net.idik.artemis.R
import net.idik.artemis.model.search.online.image.BaiduImageSearchService
import net.idik.artemis.model.search.online.image.net.SearchImageItem
import net.idik.core.base.BaseActivity
import net.idik.core.base.annotation.Backable
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.ex.loadmore.SlimMoreLoader
import net.idik.utils.extensions.image
import net.idik.utils.extensions.resString
import net.idik.utils.extensions.ui

import org.cryse.widget.persistentsearch.PersistentSearchView
import org.jetbrains.anko.internals.AnkoInternals

@Backable
class OnlineImageSelectorActivity : BaseActivity() {

    /**
     * Cleared when a page comes back empty; the load-more row checks it before fetching.
     */
    private var hasMore = true;
    /**
     * Keyword used by load-more requests; each search replaces it.
     */
    private var keyword = resString(R.string.app_name)
    private var results = ArrayList<SearchImageItem>()

    /**
     * Built on first use in onCreate, where the span lookup and attachTo touch it.
     */
    private val slimAdapter by lazy {
        SlimAdapter.create(SlimAdapterEx::class.java)
            .register<SearchImageItem>(R.layout.item_online_image_serach_content) { item, injector ->
                injector
                    .image(R.id.imageView, item.url)
                    .clicked(R.id.imageView) {
                        // Returns the image URL as the intent data, which the companion's
                        // onActivityResult hands to the callback.
                        setResult(Activity.RESULT_OK, Intent().setData(Uri.parse(item.url)))
                        finish()
                    }
            }
            .enableEmptyView(this, R.layout.view_online_image_selector_empty)
            .enableLoadMore(object : SlimMoreLoader(this) {
                override fun hasMore() = this@OnlineImageSelectorActivity.hasMore
                override fun onLoadMore(handler: Handler?) {
                    // The offset is the count already loaded. For example, after a first page of
                    // 20 it is 20, so the next page starts at item 20.
                    BaiduImageSearchService
                        .search(keyword, results.size)
                        .bindToLifecycle(this@OnlineImageSelectorActivity)
                        .ui()
                        .subscribe({
                            // An empty page ends paging, but the items are still passed on so the
                            // handler can complete.
                            if (it.isEmpty()) hasMore = false;
                            this@OnlineImageSelectorActivity.results.addAll(it)
                            handler?.loadCompleted(it)
                        }, LoadMoreErrorConsumer(handler))
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_image_selector)

        // Three columns, with the load-more row and the empty view each spanning all three.
        recyclerView.layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (slimAdapter.getItem(position) is SlimMoreLoader) return 3
                    if (slimAdapter.data.isNullOrEmpty()) return 3
                    return 1
                }
            }
        }
        slimAdapter.attachTo(recyclerView)

        searchView.setHomeButtonListener(object : PersistentSearchView.HomeButtonListener {
            override fun onHomeButtonClick() {
                finish()
            }
        })
        searchView.setOnClickListener(CancelEditingListener(searchView))
        searchView.setSearchListener(object : PersistentSearchView.SearchListener {
            override fun onSearchEditOpened() {

            }

            override fun onSearchExit() {

            }

            override fun onSearchEditClosed() {

            }

            override fun onSearch(query: String?) {
                query?.let { search(it) }
            }

            override fun onSearchEditBackPressed(): Boolean {
                return false
            }

            override fun onSearchTermChanged(term: String?) {

            }

            override fun onSearchCleared() {

            }

        })
        // Opens the search box with the keyword that newIntent stored under the same extra key.
        searchView.openSearch(intent.getStringExtra("arg_key_keyword"))
    }

    private fun search(keyword: String) {
        this.keyword = keyword
        // Clearing first makes results.size zero, so the request starts at the first item.
        results.clear()
        BaiduImageSearchService
            .search(this.keyword, results.size, 20)
            .ui()
            .doOnSubscribe { statefulLayout.showLoading() }
            .bindToLifecycle(this)
            .ui()
            .subscribe({
                // An empty first page turns off load more, and the list is replaced rather than
                // appended to.
                hasMore = it.isNotEmpty()
                this@OnlineImageSelectorActivity.results = ArrayList(it)
                slimAdapter.updateData(it)
                statefulLayout.showContent()
            }, {
                it.printStackTrace()
                // The retry runs search again with the same keyword.
                statefulLayout.showError {
                    search(keyword)
                }
            })
    }

    companion object {
        fun newIntent(context: Context, keyword: String) =
            AnkoInternals.createIntent(context, OnlineImageSelectorActivity::class.java, arrayOf("arg_key_keyword" to keyword))

        fun select(fragment: Fragment, keyword: String) {
            fragment.startActivityForResult(
                newIntent(fragment.activity!!, keyword),
                REQUEST_CODE_IMAGE_POPUP
            )
        }

        fun select(activity: Activity, keyword: String) {
            activity.startActivityForResult(
                newIntent(activity, keyword),
                REQUEST_CODE_IMAGE_POPUP
            )
        }

        /**
         * Other request codes are ignored. For this one, any result other than OK reports null to
         * the callback.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (Uri?) -> Unit) {
            if (requestCode == REQUEST_CODE_IMAGE_POPUP) {
                if (resultCode != Activity.RESULT_OK) {
                    callback(null)
                } else {
                    callback(data?.data)
                }
            }
        }

        private const val REQUEST_CODE_IMAGE_POPUP = 1204
    }
}
