/*
 * Checks FeedbackActivity's web page: on open it posts an identity form built from ANDROID_ID, it
 * shows loading until progress reaches 100, and its WebViewClient routes links. Other schemes go
 * to an external ACTION_VIEW, topic pages open a new FeedbackActivity, and other support pages
 * load in place. `PostingWebView` replaces Robolectric's WebView shadow through @Config; it
 * records the post and adds each posted or loaded URL to history. Because of that history, the
 * first back press goes back inside the page and only the second one finishes the activity.
 */
package net.idik.artemis.feedback

import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebView
import net.idik.artemis.R
import net.idik.artemis.SessionRule
import net.idik.utils.extensions.md5Encode
import net.idik.utils.widget.StatefulLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.util.UUID
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FeedbackTest.PostingWebView::class])
class FeedbackTest {
    @get:Rule
    val sessionRule = SessionRule()

    /** Robolectric's WebView, which also keeps what postUrl sent; pages it opens enter its history as in a real WebView. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        // Both stay null until the activity calls `postUrl`.
        var postedUrl: String? = null
        var postData: String? = null

        @Implementation
        protected fun postUrl(url: String, data: ByteArray) {
            postedUrl = url
            // Kotlin's `String(ByteArray)` decodes as UTF-8, so the non-ASCII nickname compares
            // intact.
            postData = String(data)
            // The history entry makes a later `goBack` possible, which the back-press check relies
            // on.
            pushEntryToHistory(url)
        }

        @Implementation
        override fun loadUrl(url: String, headers: MutableMap<String, String>?) {
            // The super call keeps `lastLoadedUrl` up to date, which the in-place load check
            // reads.
            super.loadUrl(url, headers)
            pushEntryToHistory(url)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent) = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    @Test
    fun feedbackPostsTheDeviceIdentityAndKeepsLinksInside() {
        // A fixed ANDROID_ID makes the expected openid computable within the test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val activity = open(FeedbackActivity.newIntent(app))
        val webView = activity.findViewById<WebView>(R.id.webView)
        val web = Shadow.extract<PostingWebView>(webView)

        // The expected openid is recomputed as the MD5 of the name-based UUID of the id's bytes,
        // followed by "@Feedback".
        val openId = "${UUID.nameUUIDFromBytes("a1b2c3".toByteArray())}@Feedback".md5Encode()!!
        assertEquals("http://support.qq.com/product/PRODUCT_ID", web.postedUrl)
        // The nickname appends the first 5 characters of the openid's own MD5 to a fixed prefix,
        // and the avatar number is `abs(openId.hashCode()) % 259 + 1`, the same derivation the
        // activity must use.
        assertEquals("nickname=匿名${openId.md5Encode()!!.take(5)}&openid=$openId" +
                "&avatar=https://tucao.qq.com/static/v2/img/avatar/${abs(openId.hashCode()) % 259 + 1}.svg", web.postData)

        val stateful = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as StatefulLayout
        assertEquals(StatefulLayout.STATE_LOADING, stateful.state)
        // A progress of 60 leaves the page loading; only 100 switches it to content.
        web.webChromeClient.onProgressChanged(webView, 60)
        assertEquals(StatefulLayout.STATE_LOADING, stateful.state)
        web.webChromeClient.onProgressChanged(webView, 100)
        assertEquals(StatefulLayout.STATE_CONTENT, stateful.state)

        val client = web.webViewClient
        // A null URL is not overridden and is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, null as String?))
        // A link with a non-http scheme is taken over and sent out as an ACTION_VIEW intent with
        // the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business/?t=abc"))
        val wechat = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "weixin://dl/business/?t=abc"), listOf(wechat.action, wechat.dataString))

        val topicUrl = "http://support.qq.com/mdlist/views/topic/topic-detail.html?id=7"
        assertTrue(client.shouldOverrideUrlLoading(webView, topicUrl))
        val topic = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, topic.component!!.className)
        // The new activity posts the topic URL itself rather than the product URL.
        assertEquals(topicUrl, Shadow.extract<PostingWebView>(open(topic).findViewById(R.id.webView)).postedUrl)

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://support.qq.com/faq"))
        assertEquals("https://support.qq.com/faq", web.lastLoadedUrl)
        // A support page outside the topic path loads in this WebView, and no activity starts.
        assertTrue(shadowOf(activity).nextStartedActivity == null)

        // History holds the posted URL and the FAQ page, so the first back press is one `goBack`
        // and leaves the activity open.
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
