/*
 * Shows one channel's live article list and the per-article actions. onCreate loads the channel by
 * the id stored in the arguments, and onViewCreated then queries that channel's undeleted
 * articles, newest first. Results are delivered on the UI thread, where they switch the stateful
 * layout between loading, empty and content and feed the adapter. ArticleInjector binds each row:
 * a click opens the editor, and a long click offers delete, edit or view. Instances must come from
 * newInstance, because onCreate needs the channel id argument.
 */
package net.idik.artemis.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.fragment_channel.*

import net.idik.artemis.R
import net.idik.artemis.data.model.session.Article
import net.idik.artemis.data.model.session.Channel
import net.idik.artemis.editor.EditorActivity
import net.idik.artemis.viewer.ViewerActivity
import net.idik.core.base.BaseFragment
import net.idik.core.base.BaseStatefulFragment
import net.idik.core.session.Session
import net.idik.core.session.session
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import net.idik.utils.T
import net.idik.utils.extensions.subscribeNext
import net.idik.utils.extensions.subscribeOnIo
import net.idik.utils.extensions.ui
import net.idik.utils.extensions.withMenu

import org.jetbrains.anko.alert

import rebus.bottomdialog.BottomDialog

/**
 * Channel Fragment
 *
 */
class ChannelFragment : BaseStatefulFragment() {

    /**
     * Set in onCreate, which runs before onViewCreated reads it in the article query.
     */
    private lateinit var channel: Channel

    /**
     * Built at construction; each row is bound by an ArticleInjector holding this fragment.
     */
    private val adapter = SlimAdapter.create()
            .register<Article>(R.layout.item_channel_articles, ArticleInjector(this))

    override fun onCreateContentView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_channel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is detached or the activity has no session.
        val session: Session = activity?.session!!

        // Uses the id written by newInstance and takes the first matching row.
        channel = session.db
                .select(Channel::class)
                .where(Channel.ID eq arguments?.getLong(KEY_CHANNEL_ID))
                .get().first()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isNestedScrollingEnabled = false

        val session: Session = activity?.session!!

        session.db
                .select(Article::class)
                .where(Article.CHANNEL eq channel)
                .and(Article.DELETED eq false)
                .orderBy(Article.CREATED_TIME.desc())
                .get()
                .observableResult()
                .subscribeOnIo()
                .bindToLifecycle(this)
                .ui()
                .doOnSubscribe { statefulLayout.showLoading() }
                .subscribeNext {
                    val list = it.toList()
                    // The adapter is updated even when the list is empty, so rows from an earlier
                    // result are cleared.
                    if (list.isEmpty()) {
                        statefulLayout.showEmpty()
                    } else {
                        statefulLayout.showContent()
                    }
                    adapter.updateData(list)
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the fragment so click handlers can reach its activity and start activities from it.
     */
    class ArticleInjector(private val fragment: ChannelFragment) : SlimInjector<Article> {
        override fun onInject(data: Article, injector: IViewInjector<*>) {
            injector.bindArticle(data)
        }

        private fun IViewInjector<*>.bindArticle(article: Article) {
            text(R.id.content, article.content)
                    .clicked(R.id.item, {
                        // activity!! throws if the fragment was detached before the click.
                        fragment.startActivity(EditorActivity.newIntent(fragment.activity!!, article))
                    })
                    .longClicked(R.id.item, {
                        BottomDialog(fragment.activity).withMenu(R.menu.menu_channel_article, {
                            when (it) {
                                // Asks for confirmation first; nothing is written if the user
                                // cancels.
                                R.id.action_delete -> fragment.activity?.alert {
                                    setMessageResource(R.string.delete_article_request_message)
                                    negativeButton(R.string.action_cancel) {}
                                    positiveButton(R.string.action_ok) {
                                        // A soft delete that sets the flag and writes the article
                                        // back. The list query excludes rows with this flag, so
                                        // the article is no longer listed.
                                        fragment.activity?.session?.db?.update(article.apply { isDeleted = true })
                                                ?.subscribe({
                                                    T.info(fragment.activity, R.string.delete_article_tips)
                                                }, { it.printStackTrace() })
                                    }
                                }?.show()
                                R.id.action_edit -> fragment.startActivity(EditorActivity.newIntent(fragment.activity!!, article))
                                R.id.action_view -> fragment.startActivity(ViewerActivity.newIntent(fragment.activity!!, article))
                            }
                        })
                                .show()
                        // Returning true consumes the long click, so it is not also handled as a
                        // plain click.
                        true
                    })
        }
    }

    companion object {

        private val KEY_CHANNEL_ID: String = "key_channel_id"

        /**
         * Only the channel id is stored in the arguments; the full channel is reloaded from the
         * database in onCreate.
         */
        fun newInstance(channel: Channel): BaseFragment {
            val fragment = ChannelFragment()
            val args = Bundle()
            args.putLong(KEY_CHANNEL_ID, channel.id)
            fragment.arguments = args
            return fragment
        }
    }
}
