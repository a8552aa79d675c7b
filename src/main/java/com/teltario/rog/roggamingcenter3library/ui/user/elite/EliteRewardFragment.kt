/*
 * Shows a web page inside a pull-to-refresh WebView in a fragment. onCreateView inflates the
 * binding, sets up the refresh layout and the WebView, and hides the page behind a progress
 * indicator. A coroutine updates the ticket and fetches a redirect URL off the main thread, then
 * loads that URL on the UI thread. The WebViewClient watches pages as they finish: after an
 * account info page it loads the reward URL, and when that URL finishes it shows the page again.
 */
package com.teltario.rog.roggamingcenter3library.ui.user.elite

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
import com.teltario.rog.roggamingcenter3library.databinding.FragmentEliteRewardBinding
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class EliteRewardFragment: Fragment() {
  companion object {
    @JvmStatic
    fun newInstance() = EliteRewardFragment()
  }
  
  /**
   * Assigned in onCreateView, and every helper reads its views through it, so none of them may run
   * before inflation.
   */
  lateinit var binding : FragmentEliteRewardBinding
  
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    
    binding = FragmentEliteRewardBinding.inflate(inflater)
    
    // Both setup calls read binding, so they must come after the assignment above.
    initFreshLayout()
    
    initWebView()
    
    // The refresh layout stays hidden until webClient sees the reward URL finish loading.
    showLoadingState(true)
    
    return binding.root
  }
  
  private val webClient = object : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
      super.onPageFinished(view, url)
      
      url?.let {
        // When the account info page finishes loading, the reward URL is loaded in its place.
        if (url.startsWith("https://account.teltario.com/") && url.contains("/info.aspx")) {
          loadUrl(ApiManager.eliteRewardUrl)
        }
        // This is a prefix match, so the reward URL with an extra path or query still ends the
        // loading state.
        if (url.startsWith(ApiManager.eliteRewardUrl)) {
          showLoadingState(false)
        }
      }
    }
    
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
      super.onReceivedError(view, request, error)
      
      Timber.e("WebView onReceived Error : " + error.toString())
    }
    
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
      Timber.d("onPageFinished = " + request.toString())
      
      // Returning false lets the WebView load every request itself.
      return false
    }
  }
  
  //region WebView
  private fun initWebView() {
    val webView = binding.webView
  
    ApiManager.setAcceptThirdPartyCookies(webView)
    
    webView.webViewClient = webClient
    // Together with LOAD_NO_CACHE below, each visit fetches fresh content.
    webView.clearCache(true)
    webView.clearHistory()

    binding.webView.settings.apply {
      cacheMode = WebSettings.LOAD_NO_CACHE
      javaScriptCanOpenWindowsAutomatically = true
      javaScriptEnabled = true
      setSupportZoom(true)
    }
    
    lifecycleScope.launch(Dispatchers.IO) {
      // If the redirect URL comes back null, nothing is loaded here.
      getRedirectUrlAsync().await()?.let(::loadUrl)
    }
  }
  
  private fun initFreshLayout() {
    binding.layoutRefreshWebView.apply {
      setColorSchemeResources(R.color.menuSelected)
      setOnRefreshListener {
        binding.webView.url?.let { binding.webView.loadUrl(it) }
      }
      // This runs after layout, so the spinner starts once the view exists. The reload only
      // happens if the WebView already has a URL.
      post {
        isRefreshing = true
        binding.webView.url?.let { binding.webView.loadUrl(it) }
      }
      // Pull-to-refresh can start only when the WebView is scrolled to its top.
      setOnChildScrollUpCallback { _, _ -> binding.webView.scrollY > 0 }
    }
  }
  //endregion
  
  //region Show, Update UI
  private fun showLoadingState(isLoading: Boolean) {
    // This is also called from WebViewClient callbacks, so view changes are moved onto the UI
    // thread.
    runOnUiThread {
      if (isLoading) {
        binding.run {
          layoutRefreshWebView.visibility = View.GONE
          progressLoading.visibility = View.VISIBLE
        }
      } else {
        binding.run {
          // Stops the spinner started by pull-to-refresh or by the initial post.
          layoutRefreshWebView.isRefreshing = false
          layoutRefreshWebView.visibility = View.VISIBLE
          progressLoading.visibility = View.GONE
        }
      }
    }
  }
  //endregion
  
  //region Async Functions
  private fun getRedirectUrlAsync() = lifecycleScope.async {
    withContext(Dispatchers.Default) {
      // The ticket is updated first, so that getRedirectUrl runs after it.
      ApiManager.updateTicket()

      ApiManager.getRedirectUrl()
    }
  }
  //endregion
  
  private fun loadUrl(url: String) {
    // Called from the IO coroutine, so the WebView call is moved onto the UI thread.
    runOnUiThread {
      binding.webView.loadUrl(url)
    }
  }
}
