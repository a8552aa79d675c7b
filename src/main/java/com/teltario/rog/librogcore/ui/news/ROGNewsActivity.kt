/*
 * Drawer-based screen that shows a fixed news page in a WebView. On creation it sets the inflated
 * binding as content, then runs init() and initWebView(). On each resume it checks the news drawer
 * item and sets the toolbar title. The view getters find the toolbar, drawer, navigation view,
 * feedback button and coordinator by id in that content. webClient catches navigation and sends
 * facebook.com links to another app.
 */
package com.teltario.rog.librogcore.ui.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.teltario.librogbase.R
import com.teltario.rog.librogcore.databinding.ActivityRogNewsBinding
import com.teltario.rog.librogcore.ui.user.ROGBaseDrawerActivity
import com.teltario.rog.libroglogger.RLog
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ROGBaseDrawerActivity::class)
class ROGNewsActivity : Hilt_ROGNewsActivity() {
    private lateinit var binding: ActivityRogNewsBinding
    /**
     * Loaded at start, and loaded again whenever a facebook.com link is handed off.
     */
    private val URL_NEWS = "https://news.example/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use binding to inflate the activity layout.
        binding = ActivityRogNewsBinding.inflate(layoutInflater)
        // The getters below search this content with findViewById, so they work only after this
        // call.
        setContentView(binding.root)
        init()
        initWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown.
        return false

    }

    override fun onResume() {
        super.onResume()
        // This is set again on every resume, so the drawer highlights this screen after coming
        // back from another one.
        getNavView().menu.findItem(R.id.nav_rognews).isChecked = true
        setToolbarVisible(true)
        setToolbarTitle(getString(com.teltario.rog.librogcore.R.string.main_title_rognews))
    }

    override fun getToolbar(): Toolbar {
        // The toolbar id comes from the base library's R and is searched only inside the
        // app_toolbar coordinator.
        return findViewById<CoordinatorLayout>(com.teltario.rog.librogcore.R.id.app_toolbar).findViewById(R.id.toolbar)
    }

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById(com.teltario.rog.librogcore.R.id.drawer_layout)
    }

    override fun getNavView(): NavigationView {
        return findViewById(com.teltario.rog.librogcore.R.id.nav_view)
    }

    override fun getFeedBackButton(): ConstraintLayout {
        return findViewById(com.teltario.rog.librogcore.R.id.layout_feedback)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById(com.teltario.rog.librogcore.R.id.app_toolbar)
    }

    private fun initWebView() {

        val web = binding.webView
        web.loadUrl(URL_NEWS)
        web.webViewClient = webClient
        // Clears cached files, including those on disk, along with the back history.
        web.clearCache(true)
        web.clearHistory()
        val settings = binding.webView.settings
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)

    }

    private fun loadUrl(url: String) {
        // WebView must be used on the UI thread. runOnUiThread runs the load at once if already
        // there, and otherwise posts it.
        runOnUiThread(Runnable { binding.webView.loadUrl(url) })
    }

    private val webClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false lets the WebView load the URL itself.
            if(request == null){
                return false
            }
            val url = request.url.toString()
            RLog.s("[ROGNews] shouldOverrideUrlLoading URL= $url")
            // Facebook links open in an external app while the web view returns to the news page.
            return if (url.contains("facebook.com/ExamplePage?wtsid") || url.contains("facebook.com") ) {
                // Resets the WebView to the news page, then opens the link with ACTION_VIEW.
                // Returning true keeps the WebView from loading it.
                loadUrl(URL_NEWS)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } else {
                // Returning false lets the WebView load all other URLs itself.
                super.shouldOverrideUrlLoading(view, request)
                false
            }
        }

    }

}
