package net.idik.artemis.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import net.idik.artemis.R
import net.idik.core.base.BaseStatefulActivity
import net.idik.core.base.annotation.Backable
import net.idik.utils.DeviceUuidFactory
import net.idik.utils.extensions.md5Encode

import org.jetbrains.anko.intentFor

import kotlin.math.abs

@Backable
class FeedbackActivity : BaseStatefulActivity() {

    /**
     * URL prefixes whose links open in a new FeedbackActivity rather than in the current WebView.
     */
    private val topicUrls: Array<String> = arrayOf(
            "http://support.qq.com/mdlist/views/topic/topic-detail.html"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_feedback)

        val url = intent.getStringExtra("ARG_KEY_URL")
        val webView = findViewById<WebView>(R.id.webView)
        val settings = webView.settings
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // The loading state stays until onProgressChanged reports 100, so a page that never
        // finishes keeps it on screen.
        statefulLayout.showLoading()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    statefulLayout.showContent()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (view == null || url == null) {
                    return false
                }
                // WeChat links are handed to the system
                try {
                    if (url.startsWith("weixin://")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    // If starting the weixin link throws, returning false lets the WebView handle
                    // that URL itself.
                    return false
                }
                // topic pages open in a new feedback screen
                if (topicUrls.any { url.startsWith(it) }) {
                    view.stopLoading()
                    startActivity(newIntent(this@FeedbackActivity, url))
                    return true
                }
                // Loading the URL here and returning true keeps every other navigation inside this
                // WebView.
                view.loadUrl(url)
                return true
            }
        }

        // Form-style body such as nickname=...&openid=...&avatar=..., with the values joined as
        // they are, without escaping.
        val postData = arrayOf(
                "nickname=${nickname()}",
                "openid=${openId()}",
                "avatar=${avatarUrl()}"
        ).joinToString("&")

        webView.postUrl(url, postData.toByteArray())
    }

    private fun avatarUrl(): String {
        val size = 259
        // Picks one of 259 avatar images from the openid hash: a hash of 1000 gives 1000 % 259 =
        // 223, plus 1, so 224.svg.
        return "https://tucao.qq.com/static/v2/img/avatar/${(abs(openId().hashCode()) % size) + 1}.svg"
    }

    /**
     * Prefix followed by the first five characters of the md5 of openId, giving a short name that
     * is stable per device.
     */
    private fun nickname() = "匿名${openId().md5Encode()?.subSequence(0, 5).toString()}"

    private fun openId(): String = "${DeviceUuidFactory(this).deviceUuid}@Feedback".md5Encode()!!


    /**
     * Steps back through the page history first, and closes the screen only when the WebView has
     * nowhere to go back to.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * Without a url argument the screen opens the product's default feedback page.
         */
        fun newIntent(context: Context, url: String = defaultUrl()): Intent =
                context.intentFor<FeedbackActivity>("ARG_KEY_URL" to url)

        private val PRODUCT_URL: String = "http://support.qq.com/product/" + "PRODUCT_ID"

        private fun defaultUrl(): String = PRODUCT_URL

    }
}
