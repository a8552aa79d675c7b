/*
 * Shows a reward web page in a WebView inside a pull-to-refresh layout, and keeps a progress
 * indicator up until that page has loaded. onCreateView sets up the refresh layout and the
 * WebView. A background coroutine then stores a login ticket and asks the API for a redirect URL,
 * which is loaded on the UI thread. The WebViewClient forwards an account info page to the reward
 * URL and ends the loading state once the reward URL finishes. It hands any facebook.com link to
 * an external viewer.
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
import com.teltario.rog.librogcore.databinding.FragmentEliteRewardBinding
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
class EliteRewardFragment : Hilt_EliteRewardFragment() {

    companion object {
        fun newInstance(): EliteRewardFragment {
            return EliteRewardFragment()
        }
    }

    @Inject
    lateinit var rogApi: RogApi

    private lateinit var binding: FragmentEliteRewardBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The return value of the superclass call is ignored. The binding is inflated without the
        // container, so the root view gets no layout params from the parent.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentEliteRewardBinding.inflate(inflater)

        initFreshLayout()
        initWebView()
        // Only onPageFinished on the reward URL clears this state. If the redirect URL comes back
        // null, the progress indicator stays up.
        showLoadingState(true)

        return binding.root
    }

    private fun initWebView() {

        binding.webView.apply {
            rogApi.setAcceptThirdPartyCookies(this)
            webViewClient = webClient
            // Clearing the cache and history here, together with LOAD_NO_CACHE below, means every
            // load of the page goes to the network.
            clearCache(true)
            clearHistory()
        }

        binding.webView.settings.also {
            // Uses the platform's default HTTP user agent in place of the WebView's own.
            it.userAgentString = System.getProperty("http.agent")

            it.cacheMode = WebSettings.LOAD_NO_CACHE

            //Enable Javascript.
            it.javaScriptCanOpenWindowsAutomatically = true
            it.javaScriptEnabled = true

            //enabling zoom.
            it.setSupportZoom(true)
        }

        // Nothing is loaded if the redirect URL is null. The getRedirectUrlAsync work itself runs
        // on Dispatchers.Default.
        lifecycleScope.launch(Dispatchers.IO) {
            getRedirectUrlAsync().await()?.also {
                loadUrl(it)
            }
        }
    }

    private fun initFreshLayout() {
        binding.layoutRefreshWebView.apply {
            setColorSchemeResources(R.color.menuSelected)
            setOnRefreshListener {
                binding.webView.url?.also {
                    binding.webView.loadUrl(it)
                }
            }

            // Runs after the layout pass. If the WebView has no URL yet, this only turns the
            // spinner on.
            post {
                this.isRefreshing = true
                binding.webView.url?.also {
                    binding.webView.loadUrl(it)
                }
            }

            // Lets the pull-to-refresh gesture start only when the web page is scrolled to its
            // top.
            setOnChildScrollUpCallback { _, _ ->
                binding.webView.scrollY > 0
            }
        }
    }

    private val webClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            url?.also {
                // After the account info page finishes loading, the WebView moves on to the reward
                // page.
                if (it.startsWith("https://account.teltario.com/") && it.contains("/info.aspx")) {
                    loadUrl(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD))
                }

                // A prefix match, so the reward URL still counts as reached when it carries a
                // query string or a subpath.
                if (it.startsWith(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD)))
                    showLoadingState(false)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            RLog.e("WebView onReceived Error : ${error?.description}")
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {

            // With no request, the WebView loads the URL itself.
            if (request == null) return false

            request.url.toString().also { url ->
                RLog.s("[EliteRewardFragment] shouldOverrideUrlLoading URL= $url")

                // Any URL containing facebook.com matches. The WebView reloads the reward page,
                // and the link opens in an external app through ACTION_VIEW.
                if (url.contains("facebook.com/ASUSROG?wtsid") || url.contains("facebook.com")) {
                    loadUrl(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD))

                    val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(launchIntent)
                    // Returning true stops the WebView from loading the link itself.
                    return true
                }
            }

            super.shouldOverrideUrlLoading(view, request)
            // Returning false lets the WebView load every other URL as normal.
            return false
        }
    }

    private fun showLoadingState(isLoading: Boolean) {
        runOnUiThread {
            if (isLoading) {
                binding.layoutRefreshWebView.visibility = View.GONE
                binding.progressLoading.visibility = View.VISIBLE
            } else {
                // Passing false also stops the pull-to-refresh spinner, whether the initial post
                // or a user swipe started it.
                binding.layoutRefreshWebView.isRefreshing = false
                binding.layoutRefreshWebView.visibility = View.VISIBLE
                binding.progressLoading.visibility = View.GONE
            }
        }
    }

    private fun getRedirectUrlAsync(): Deferred<String?> = lifecycleScope.async {
        //Get Ticket for access api
        withContext(Dispatchers.Default) {
            // The login token must be found first, because the next line reads rogApi.loginToken
            // to store it as the ticket.
            rogApi.findLoginToken()
            SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, rogApi.loginToken)
            rogApi.getRedirectUrl()
        }
    }

    /**
     * Called from the IO coroutine and from client callbacks. WebView methods must run on the UI
     * thread, so the call is wrapped in runOnUiThread.
     */
    private fun loadUrl(url: String) {
        runOnUiThread {
            binding.webView.loadUrl(url)
        }
    }
}
