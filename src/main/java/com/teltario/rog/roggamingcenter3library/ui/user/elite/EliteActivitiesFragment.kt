/*
 * Shows a web page inside a pull-to-refresh layout, with a progress indicator until the activity
 * page finishes loading. On view creation it inflates the binding, wires up refresh handling,
 * configures the WebView and shows the loading state. A coroutine then updates a ticket, fetches a
 * redirect URL off the main thread and loads it. The WebView client watches finished pages:
 * reaching the account info page loads the activity URL, and finishing that URL hides the
 * indicator.
 */
package com.teltario.rog.roggamingcenter3library.ui.user.elite

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.databinding.FragmentEliteActivitiesBinding
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class EliteActivitiesFragment : Fragment() {

    companion object {
        fun newInstance() = EliteActivitiesFragment()
    }

    lateinit var binding: FragmentEliteActivitiesBinding

    private val webClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Timber.d("onPageFinished URL = $url")
            url?.let {
                // Once the account info page is reached, continue to the activity page
                if (it.startsWith("https://account.vendor.example/") && it.contains("/info.aspx")) {
                    loadUrl(ApiManager.getEliteActivityUrl())
                }
                // A prefix match, so the activity URL still counts when extra path or query text
                // follows it; this is the only place the loading state ends, since onReceivedError
                // only logs.
                if (it.startsWith(ApiManager.getEliteActivityUrl())) {
                    showLoadingState(false)
                }
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Timber.e("WebView onReceived Error : $error")
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            Timber.d("onPageFinished = $request")
            // Returning false lets the WebView load every navigation itself rather than handing it
            // to the app.
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must be assigned before the init calls below, which read it; reading the
        // lateinit field earlier would throw.
        binding = FragmentEliteActivitiesBinding.inflate(inflater)
        initFreshLayout()
        initWebView()
        showLoadingState(true)

        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        with(binding.webView) {
            ApiManager.setAcceptThirdPartyCookies(this)
            webViewClient = webClient
            // Together with LOAD_NO_CACHE below, this makes each visit fetch pages fresh, with no
            // stored copies or back history.
            clearCache(true)
            clearHistory()
        }

        with(binding.webView.settings) {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            setJavaScriptEnabled(true)
            setSupportZoom(true)
        }

        // Waits on the redirect lookup in the background; if it yields null, nothing is loaded and
        // the progress indicator stays visible.
        lifecycleScope.launch(Dispatchers.IO) {
            val url = getRedirectUrlAsync().await()
            if (url != null) {
                loadUrl(url)
            }
        }
    }

    private fun initFreshLayout() = with(binding.layoutRefreshWebView) {
        setColorSchemeResources(R.color.menuSelected)
        setOnRefreshListener {
            // Reloads whatever page is current; before any page has loaded, the URL is null and
            // the pull does nothing.
            val url = binding.webView.url ?: return@setOnRefreshListener
            binding.webView.loadUrl(url)
        }
        // Runs after layout and turns on the refresh indicator; showLoadingState(false) clears it
        // once the activity page finishes.
        post {
            isRefreshing = true
            val url = binding.webView.url ?: return@post
            binding.webView.loadUrl(url)
        }
        // Pull-to-refresh only starts when the WebView is scrolled to its top, with a scrollY of
        // 0.
        setOnChildScrollUpCallback { _, child -> binding.webView.scrollY > 0 }
    }

    private fun showLoadingState(isLoading: Boolean) {
        runOnUiThread {
            if (isLoading) {
                binding.layoutRefreshWebView.visibility = View.GONE
                binding.progressLoading.visibility = View.VISIBLE
            } else {
                with(binding.layoutRefreshWebView) {
                    isRefreshing = false
                    visibility = View.VISIBLE
                }
                binding.progressLoading.visibility = View.GONE
            }
        }
    }

    /**
     * updateTicket runs before getRedirectUrl in the same block, so the URL is requested only
     * after the ticket call returns.
     */
    private fun getRedirectUrlAsync() = lifecycleScope.async {
        withContext(Dispatchers.Default) {
            ApiManager.updateTicket()
            ApiManager.getRedirectUrl()
        }
    }

    private fun loadUrl(url: String) = runOnUiThread {
        binding.webView.loadUrl(url)
    }
}
