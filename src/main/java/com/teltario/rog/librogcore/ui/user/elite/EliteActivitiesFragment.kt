/*
 * Shows a web page in a WebView that sits inside a swipe-to-refresh container. On creation a
 * progress indicator is shown while a coroutine fetches a login token, stores it in preferences,
 * requests a redirect URL and loads that URL. The WebViewClient then steers navigation: reaching
 * the account info page loads the activity page, and reaching the activity page hides the progress
 * indicator. Main-frame errors and a missing redirect URL also hide it. Links containing
 * facebook.com open in an external viewer. showLoadingState and loadUrl switch to the UI thread,
 * so background coroutines and WebView callbacks can call them.
 */
package com.teltario.rog.librogcore.ui.user.elite

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentEliteActivitiesBinding
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.libroglogger.RLog
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(Fragment::class)
class EliteActivitiesFragment : Hilt_EliteActivitiesFragment() {

    companion object {

        fun newInstance() = EliteActivitiesFragment()
    }

    /**
     * Assigned in onCreateView, so reading it before that throws.
     */
    lateinit var binding: FragmentEliteActivitiesBinding

    @Inject lateinit var rogApi: RogApi

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentEliteActivitiesBinding.inflate(inflater)
        initFreshLayout()
        initWebView()
        // Hides the refresh container until a finished activity page, a main-frame error or a null
        // redirect URL calls showLoadingState(false).
        showLoadingState(true)
        return binding.root
    }

    private fun initWebView() {
        val webView = binding.webView
        rogApi.setAcceptThirdPartyCookies(webView)
        webView.webViewClient = webClient
        // Together with LOAD_NO_CACHE below, clearing the cache makes each visit fetch the pages
        // anew instead of reusing stored copies.
        webView.clearCache(true)
        webView.clearHistory()
        val webSettings = binding.webView.settings
        // Replaces the WebView's own user agent with the platform's default HTTP agent string.
        webSettings.userAgentString = System.getProperty("http.agent")
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO, so the non-null branch goes through loadUrl, which moves the call to the
            // UI thread; a null URL just ends the loading state.
            getRedirectUrlAsync().await()?.let { loadUrl(it) } ?: showLoadingState(false)
        }
    }

    /**
     * A property initializer runs at construction, before onCreateView, so the client is ready
     * when initWebView assigns it.
     */
    private val webClient: WebViewClient =
        object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                RLog.s("onPageFinished URL = $url")
                url?.let {
                    // Once the account info page is reached, continue to the activity page
                    if (it.startsWith("https://account.vendor.example/") && it.contains("/info.aspx")) {
                        loadUrl(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_ACTIVITY))
                    }
                    // Matched by prefix so activity URLs carrying extra path or query parts still
                    // end the loading state; a failed redirect lookup or main page load also hides it.
                    if (it.startsWith(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_ACTIVITY))) {
                        showLoadingState(false)
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                RLog.e("WebView onReceived Error : $error")
                // Failed subresources such as images or scripts leave the progress indicator up;
                // only a failed main page ends it.
                if (request?.isForMainFrame == true) {
                    showLoadingState(false)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // Without a request there is no URL to check, so the WebView handles the
                // navigation itself.
                request ?: return false
                val url = request.url.toString()
                RLog.s("[EliteActivitiesFragment] shouldOverrideUrlLoading URL= $url")
                // Facebook links open outside the app
                if (url.contains("facebook.com/ExamplePage?wtsid") || url.contains("facebook.com")) {
                    // Puts the WebView back on the activity page, then hands the tapped URL to an
                    // external ACTION_VIEW handler; returning true below stops the WebView from
                    // loading it.
                    loadUrl(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_ACTIVITY))
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                    // False lets the WebView load the URL in place.
                    return false
                }
                return true
            }
        }

    private fun initFreshLayout() {
        val swipeLayout = binding.layoutRefreshWebView
        swipeLayout.setColorSchemeResources(R.color.menuSelected)
        swipeLayout.setOnRefreshListener {
            val reloadUrl = binding.webView.url
            if (reloadUrl != null) {
                binding.webView.loadUrl(reloadUrl)
            }
        }
        // Runs after the view is attached and starts the refresh spinner; if the WebView has no
        // URL yet, only the spinner changes, and showLoadingState(false) clears it later.
        swipeLayout.post {
            swipeLayout.isRefreshing = true
            val url = binding.webView.url
            if (url != null) {
                binding.webView.loadUrl(url)
            }
        }
        // Reports that the child can scroll up while scrollY is above zero, so a pull refreshes
        // only when the page is at its top.
        swipeLayout.setOnChildScrollUpCallback { _, _ -> binding.webView.scrollY > 0 }
    }

    private fun showLoadingState(isLoading: Boolean) {
        runOnUiThread {
            if (isLoading) {
                binding.layoutRefreshWebView.visibility = View.GONE
                binding.progressLoading.visibility = View.VISIBLE
            } else {
                // Also stops a spinner left running by a swipe or by the post in initFreshLayout.
                binding.layoutRefreshWebView.isRefreshing = false
                binding.layoutRefreshWebView.visibility = View.VISIBLE
                binding.progressLoading.visibility = View.GONE
            }
        }
    }

    private fun getRedirectUrlAsync(): Deferred<String?> {
        return lifecycleScope.async {
            // findLoginToken must run before loginToken is read, and the token is saved under
            // KEY_TICKET before the redirect URL is requested.
            withContext(Dispatchers.Default) {
                rogApi.findLoginToken()
                SharedPreferencesManager.writeString(
                    SharedPreferencesManager.KEY_TICKET,
                    rogApi.loginToken,
                )
                rogApi.getRedirectUrl()
            }
        }
    }

    private fun loadUrl(url: String) {
        // WebView methods must be called on the UI thread, and callers include the IO coroutine in
        // initWebView.
        runOnUiThread { binding.webView.loadUrl(url) }
    }
}
