/*
 * Main screen showing one pager tab per non-deleted channel, followed by a trailing tab for
 * creating a channel. On start it counts the channels, seeds defaults when there are none, then
 * subscribes to a live channel query. Each emission replaces the cached channel list and rebuilds
 * the pager. The long-press handler, page listener and floating button all index into that cached
 * list, so it must be in step with the pager.
 */
package net.idik.artemis.main

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import net.idik.artemis.R
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.editor.EditorActivity
import net.idik.artemis.likeme.LikeME
import net.idik.artemis.settings.SettingsActivity
import net.idik.core.base.BaseActivity
import net.idik.core.session.session
import net.idik.utils.T
import net.idik.utils.extensions.resString
import net.idik.utils.extensions.subscribeNext
import net.idik.utils.extensions.subscribeOnIo
import net.idik.utils.extensions.ui
import net.idik.utils.extensions.withMenu
import net.idik.utils.widget.InputDialog
import net.idik.utils.widget.LongClickableSmartTabLayout
import org.jetbrains.anko.alert
import rebus.bottomdialog.BottomDialog

class MainActivity : BaseActivity() {
    /**
     * Holds the latest query result. Reading it before the first emission throws, because it is
     * lateinit.
     */
    private lateinit var channels: List<Channel>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tabLayout.onTabLongClickedListener = object : LongClickableSmartTabLayout.OnTabLongClickedListener {
            override fun onLongClicked(v: View, position: Int): Boolean {
                // Position 0 (the first channel, which later receives the articles of deleted
                // channels) and anything past the create tab get no menu and consume nothing.
                if (position == 0 || position > channels.size) return false
                if (position == channels.size) {
                    // the tab after the last channel creates a new channel
                    InputDialog.Builder(this@MainActivity)
                            .setTitle(resString(R.string.create_channel_dialog_title))
                            .setInputHint(resString(R.string.create_channel_dialog_input_name_hint))
                            .setPositiveButton(R.string.action_ok, CreateChannelListener(this@MainActivity))
                            .setNegativeButton(R.string.action_cancel, DismissInputListener)
                            .show()
                    return true
                }
                // Captured once per long-press, so the menu actions below work on this instance
                // even if the list is replaced later.
                val channel = channels[position]
                val bottomDialog = BottomDialog(this@MainActivity)
                bottomDialog.title(viewPager.adapter?.getPageTitle(position).toString())
                bottomDialog.withMenu(R.menu.menu_main_channel) { itemId ->
                    when (itemId) {
                        R.id.action_delete -> {
                            alert {
                                setTitleResource(R.string.delete_channel_request_title)
                                setMessageResource(R.string.delete_channel_request_message)
                                negativeButton(R.string.action_cancel) {}
                                positiveButton(R.string.action_ok) {
                                    val store = this@MainActivity.session?.db
                                    store?.let {
                                        it.withTransaction {
                                            // A soft delete: the flag is set and the row is kept,
                                            // and the live query drops the channel on its next
                                            // emission.
                                            channel.isDeleted = true
                                            update(channel)
                                            channel.articles.forEach {
                                                // Articles move to whatever channel is at index 0 of
                                                // the cached list at the moment this runs.
                                                it.channel = channels[0]
                                                update(it)
                                            }
                                        }.subscribe({
                                            T.info(this@MainActivity, R.string.delete_article_tips)
                                        }, Throwable::printStackTrace)
                                    }
                                }
                            }.show()
                        }
                        R.id.action_rename -> {
                            InputDialog.Builder(this@MainActivity).setTitle(resString(R.string.change_channel_name_dialog_title))
                                    .setInputHint(viewPager.adapter?.getPageTitle(position))
                                    .setPositiveButton(R.string.action_ok, InputDialog.ButtonActionListener { input ->
                                        val store = this@MainActivity.session!!.db
                                        channel.name = input.toString()
                                        // The rename is written synchronously on the dialog
                                        // callback's thread, and the live query then re-emits with
                                        // the new title.
                                        store.update(channel).blockingGet()
                                    })
                                    .setNegativeButton(R.string.action_cancel, InputDialog.ButtonActionListener {})
                                    .show()
                        }
                    }
                }.show()
                return true
            }
        }

        val store = session!!.db
        store.let {
            // The count feeds DefaultDataSeeder, whose Single becomes an Observable that flatMaps
            // into the live channel query. bindToLifecycle ties the subscription to this
            // activity's lifecycle.
            it.count(Channel::class).where(Channel.DELETED.eq(false))
                    .get().single().flatMap(DefaultDataSeeder(it, this))
                    .toObservable()
                    .flatMap(ChannelListQuery(it))
                    .subscribeOnIo().bindToLifecycle(this).ui().subscribeNext { reactiveResult ->
                channels = reactiveResult.toList()
                // The current page is saved before the adapter is swapped, so it can be restored
                // afterwards.
                val currentItem = viewPager.currentItem
                viewPager.adapter = ChannelAdapter(channels, supportFragmentManager)
                tabLayout.setViewPager(viewPager)
                // The saved index is clamped when the list has shrunk. For example, with 3
                // channels and the create tab (index 3) selected, the page becomes 2. With 5
                // channels and page 3 selected, page 3 is kept.
                viewPager.setCurrentItem(if (currentItem >= channels.size) channels.size - 1 else currentItem, false)
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The button is hidden on the create tab and shown again on any channel tab.
                if (position == channels.size) {
                    fab.visibility = View.GONE
                } else if (fab.visibility != View.VISIBLE) {
                    fab.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // throttleFirst lets one click through and drops further clicks for the next 100 ms, so a
        // double tap opens a single editor.
        fab.clicks().throttleFirst(100, TimeUnit.MILLISECONDS).bindToLifecycle(this).subscribeNext {
            val channel = if (viewPager.currentItem == channels.size)
                // On the create tab no channel is passed, so the editor gets null.
                null
            else
                channels[viewPager.currentItem]
            startActivity(EditorActivity.newIntent(this, channel))
        }

        LikeME.start(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The menu is inflated first, and the result then comes from the superclass.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_settings -> {
                startActivity(SettingsActivity.newIntent(this))
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }


    }
}
