/*
 * Two composables embed an Android WebView in Compose, and each uses the view's tag to record the
 * request already sent so that recomposition does not reload the page. The first one POSTs the
 * second string of a pair to the URL in the first. The second one loads a URL with the view kept
 * invisible until loading finishes. When the view is released, it saves the WebView state into a
 * saveable bundle and restores from it later instead of reloading.
 */
package com.teltario.rog.librogaccore.ui.control

import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.bundleOf
import com.teltario.rog.libroglogger.RLog
import kotlinx.coroutines.flow.MutableStateFlow
import org.apache.http.util.EncodingUtils

@Composable
fun ROGWebView(
    urlPair: Pair<String, String>?,
    webClient: WebViewClient,
) {
    // A null pair emits no view at all.
    urlPair?.let { req ->
        AndroidView(
            modifier = Modifier.fillMaxWidth().fillMaxSize(),
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = webClient
                    settings.userAgentString = System.getProperty("http.agent")
                    settings.setLoadWithOverviewMode(true)
                    settings.domStorageEnabled = true
                    settings.setUseWideViewPort(true)
                    setInitialScale(100)
                    // Third-party cookies are accepted only for this WebView instance.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

                    setOnTouchListener { _, _ -> false }
                }
            },
            update = {
                if (it.tag != req) {
                    // Pair equality compares contents, so a new but equal pair skips the repost.
                    it.tag = req
                    it.postUrl(req.first, EncodingUtils.getBytes(req.second, "BASE64"))
                }
            }
        )
    }

}

@Composable
fun ROGWebView(
    url: String,
    visible: MutableStateFlow<Int>,
    webViewClient: WebViewClient? = null,
    onPageFinished: (() -> Unit)? = null,
) {
    // The visibility flag and onPageFinished callback are only wired through this default client,
    // so a caller-supplied client must handle them itself.
    val client = webViewClient ?: object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            RLog.d("onPageFinished")
            visible.value = View.VISIBLE
            view.visibility = View.VISIBLE
            onPageFinished?.invoke()
        }
    }
    // Holds the WebView state across recreation; empty until the view is first released
    val bundle = rememberSaveable { bundleOf() }
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                settings.run {
                    javaScriptEnabled = true
                }

                this.webViewClient = client
                // The view stays hidden until onPageFinished sets it visible.
                visibility = View.INVISIBLE
                settings.setUseWideViewPort(true)
                settings.setSupportZoom(true)
            }
        },
        onRelease = { webView ->
            webView.saveState(bundle)
        },
        update = { webView ->
            if (webView.tag != url) {
                webView.tag = url
                // A recreated WebView has a null tag, so it enters this branch and restores the
                // saved state instead of loading the URL again.
                if (bundle.isEmpty)
                    webView.loadUrl(url)
                else
                    webView.restoreState(bundle)
            }
            webView.visibility = visible.value
        }
    )
}
