/*
 * Shows a remote page in a WebView inside a pull-to-refresh layout, built when the fragment
 * creates its view. onCreateView inflates the layout through initPages, and initROGHomePageWebView
 * links the two views. A pull, or a task posted during setup, reloads the current URL, and load
 * progress drives the refresh spinner. Page starts, finishes and main-page errors are only logged.
 * The remaining lifecycle overrides log or defer to the base class.
 */
package com.teltario.rog.roggamingcenter3library;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ROGHomePageFragment extends UIFragment {
    WebView mROGHomePageWebView = null;
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * The listeners below read the web view field only when they run, and that happens after the
     * field is assigned further down. The posted runnable is queued for the UI thread rather than
     * run here.
     */
    void initROGHomePageWebView(View view) {
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.ROGHomePageSwipeFresh);
        mSwipeRefresh.setColorSchemeResources(R.color.menuSelected);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Reloads the page currently shown, so a pull keeps the user where they navigated
                // rather than sending them back to the start page.
                mROGHomePageWebView.loadUrl(mROGHomePageWebView.getUrl());
            }
        });
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner and reloads the current URL once the queued task runs.
                mSwipeRefresh.setRefreshing(true);
                mROGHomePageWebView.loadUrl(mROGHomePageWebView.getUrl());
            }
        });
        mSwipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // A pull starts a refresh only when the page is at its top: at scrollY 0 this
                // returns false, while at scrollY 120 it returns true and the gesture scrolls the
                // page instead.
                return mROGHomePageWebView.getScrollY() > 0;
            }
        });

        mROGHomePageWebView = (WebView) view.findViewById(R.id.WebViewROGHomePage);
        mROGHomePageWebView.loadUrl("https://gaming.example/");
        mROGHomePageWebView.requestFocus();
        // No caching, so every load, including a pull reload, fetches from the network.
        mROGHomePageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mROGHomePageWebView.getSettings().setAppCacheEnabled(false);
        mROGHomePageWebView.getSettings().setJavaScriptEnabled(true);
        mROGHomePageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(CommonDef.TAG, "initROGHomePageWebView: onPageStarted:" + url + "\r\n");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(CommonDef.TAG, "initROGHomePageWebView: onPageFinished:" + url + "\r\n");
            }

            // Legacy callback, only logged below SDK 23
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From SDK 23 the newer overload below handles logging, so returning here leaves
                // each error to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                Log.d(CommonDef.TAG, "onReceivedError: errorCode" + errorCode + "failing Url:" + failingUrl + "\r\n");
            }

            // SDK 23 and above
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String url = request.getUrl().toString();
                if (request.isForMainFrame()) { // only log errors of the main page
                    Log.d(CommonDef.TAG, "onReceivedError: error:" + error.getErrorCode() + ", url=" + url + "\r\n");
                }
            }
        });
        mROGHomePageWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. At 100 the spinner hides, and a lower value such as
                // 40 shows it for loads not started by a pull; the isRefreshing check skips
                // redundant calls.
                if (newProgress == 100) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    if (!mSwipeRefresh.isRefreshing()) {
                        mSwipeRefresh.setRefreshing(true);
                    }
                }
            }
        });
    }

    private View initPages(LayoutInflater inflater, ViewGroup container) {
        Log.d(CommonDef.TAG, "initPages " + this);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.user_rog_home_page, container, false);
        initROGHomePageWebView(view);
        return view;
    }

    @Override
    public void clearView() {
        Log.d(CommonDef.TAG, "clearView " + this);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d(CommonDef.TAG, "onCreateView " + this);
        return initPages(inflater, container);
    }

    @Override
    public void onDestroyView() {
        Log.d(CommonDef.TAG, "onDestroyView " + this);
        super.onDestroyView();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
