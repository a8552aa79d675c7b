/*
 * Shows a web news page inside the drawer-and-toolbar frame that ROGBaseActivity provides.
 * onCreate inflates the view binding, sets it as the content view, calls the base init() and then
 * sets up the WebView. The get* overrides give the base class the toolbar, drawer, navigation view
 * and coordinator layout from this layout. onResume runs each time the screen comes back: it
 * checks the news item in the drawer and sets the toolbar title.
 */
package com.teltario.rog.roggamingcenter3library.ui.news

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout

import com.teltario.librogbase.R
import com.teltario.librogbase.ROGBaseActivity
import com.teltario.rog.roggamingcenter3library.databinding.ActivityRogNewsBinding
import com.google.android.material.navigation.NavigationView

class ROGNewsActivity : ROGBaseActivity() {
    private lateinit var binding: ActivityRogNewsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init binding
        binding = ActivityRogNewsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The get* overrides look views up by id in the content view, so they can only find them
        // after setContentView has run.
        init()

        initWebView()
    }

    override fun onResume() {
        super.onResume()
        // Uses the library's R, which is where the shared drawer menu ids such as nav_rognews are
        // defined.
        getNavView().menu.findItem(R.id.nav_rognews).isChecked = true
        setToolbarVisible(true)
        setToolbarTitle(getString(com.teltario.rog.roggamingcenter3library.R.string.main_title_rognews))
    }

    override fun getToolbar(): Toolbar {
        // The toolbar is nested inside the included app_toolbar layout, so the lookup searches
        // that CoordinatorLayout first.
        return findViewById<CoordinatorLayout>(com.teltario.rog.roggamingcenter3library.R.id.app_toolbar)
            .findViewById<View>(R.id.toolbar) as Toolbar
    }

    override fun getDrawerLayout(): DrawerLayout {
        return findViewById<DrawerLayout>(com.teltario.rog.roggamingcenter3library.R.id.drawer_layout)
    }

    override fun getNavView(): NavigationView {
        return findViewById<NavigationView>(com.teltario.rog.roggamingcenter3library.R.id.nav_view)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById<CoordinatorLayout>(com.teltario.rog.roggamingcenter3library.R.id.app_toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means this screen shows no options menu.
        return false
    }

    private fun initWebView() {
        binding.webView.apply{
            this.loadUrl("https://news.example/")
            this.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Returning false keeps every link inside this WebView instead of passing it
                    // to another app.
                    return false
                }
            }
            // Clearing the cache and history, together with LOAD_NO_CACHE below, makes each visit
            // fetch the page from the network.
            this.clearCache(true)
            this.clearHistory()
            this.settings.run {
                this.cacheMode = WebSettings.LOAD_NO_CACHE
                this.javaScriptEnabled = true
                this.javaScriptCanOpenWindowsAutomatically = true
                this.setSupportZoom(true)
            }
        }
    }
}
