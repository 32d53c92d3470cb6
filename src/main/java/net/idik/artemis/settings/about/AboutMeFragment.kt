/*
 * Builds the about screen for the Material About library, which asks this fragment for its card
 * list and theme. Three cards hold app info with a changelog link, author details with an email
 * action, and a support link; handlers start other activities or call the email helper.
 */
package net.idik.artemis.settings.about

import android.content.Context
import com.danielstone.materialaboutlibrary.MaterialAboutFragment
import com.danielstone.materialaboutlibrary.items.MaterialAboutActionItem
import com.danielstone.materialaboutlibrary.items.MaterialAboutItemOnClickAction
import com.danielstone.materialaboutlibrary.items.MaterialAboutTitleItem
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard
import com.danielstone.materialaboutlibrary.model.MaterialAboutList
import net.idik.artemis.R
import net.idik.artemis.feedback.FeedbackActivity
import net.idik.artemis.settings.about.changelog.ChangelogActivity
import net.idik.utils.EmailUtil
import net.idik.utils.extensions.resString
import org.polaric.colorful.Colorful

class AboutMeFragment : MaterialAboutFragment() {

    /**
     * Called by the library to get the content; the context argument is unused, and click handlers
     * read the fragment's activity when tapped instead.
     */
    override fun getMaterialAboutList(context: Context?): MaterialAboutList {

        // Cards and items appear in builder call order. The version subtext is a fixed literal
        // rather than read from the package, and the title item's click action is empty, so
        // tapping it does nothing.
        return MaterialAboutList.Builder()
                .addCard(MaterialAboutCard.Builder()
                        .addItem(MaterialAboutTitleItem.Builder()
                                .text(R.string.app_name)
                                .icon(R.mipmap.ic_launcher)
                                .setOnClickAction { }
                                .build())
                        .addItem(MaterialAboutActionItem.Builder()
                                .text(resString(R.string.aboutme_app_info_version_title))
                                .subText("1.0.0(1)")
                                .build())
                        .addItem(MaterialAboutActionItem.Builder()
                                .text(R.string.aboutme_app_info_changelog_title)
                                .setOnClickAction(object : MaterialAboutItemOnClickAction {
                                    override fun onClick() {
                                        // activity!! throws if the fragment is detached when the
                                        // item is tapped; otherwise the changelog screen starts
                                        // from this fragment.
                                        startActivity(ChangelogActivity.newIntent(activity!!))
                                    }
                                })
                                .build())
                        .build())
                .addCard(MaterialAboutCard.Builder()
                        .title(R.string.aboutme_author_info_title)
                        .addItem(MaterialAboutActionItem.Builder()
                                .text(R.string.aboutme_author_info_name)
                                .subText(R.string.aboutme_author_info_location)
                                .build())
                        .addItem(MaterialAboutActionItem.Builder()
                                .text(R.string.aboutme_author_info_email_title)
                                .subText(R.string.aboutme_author_info_email)
                                .setOnClickAction(object : MaterialAboutItemOnClickAction {
                                    override fun onClick() {
                                        // Passes the possibly null activity straight to the email
                                        // helper, unlike the other handlers, which assert
                                        // non-null.
                                        EmailUtil.contactUs(activity)
                                    }
                                })
                                .build())

                        .build())
                .addCard(MaterialAboutCard.Builder()
                        .addItem(MaterialAboutActionItem.Builder()
                                .text(R.string.aboutme_contact_support)
                                .setOnClickAction(object : MaterialAboutItemOnClickAction {
                                    override fun onClick() {
                                        // Same attached-fragment requirement as the changelog
                                        // item; opens the feedback screen.
                                        startActivity(FeedbackActivity.newIntent(activity!!))
                                    }
                                })
                                .build())
                        .build())

                .build()
    }

    override fun getTheme(): Int {
        // Reads the dark flag from Colorful each time the theme is requested, choosing the
        // library's dark or light style to match the app's current theme.
        return if (Colorful.getThemeDelegate().isDark) R.style.Theme_Mal_Dark else R.style.Theme_Mal_Light
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
