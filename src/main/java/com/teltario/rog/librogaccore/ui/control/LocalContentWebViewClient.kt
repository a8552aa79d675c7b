/*
 * Every request goes to the asset loader. When no loader path matches, it returns null and the
 * WebView loads the request itself.
 */
package com.teltario.rog.librogaccore.ui.control

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

/**
 * Serves the pages of the app's assets and resources through the asset loader, so local pages
 * load under the loader's https address.
 */
class LocalContentWebViewClient(private val assetLoader: WebViewAssetLoader) : WebViewClientCompat() {
    constructor(context: Context, assetLoader: WebViewAssetLoader) : this(assetLoader)

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)
}
