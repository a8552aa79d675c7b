/*
 * Shows the non-elite user screen and decides whether to move on to the elite activity. Each
 * resume runs checkEliteStatus, which awaits a background lookup of both elite profiles. When both
 * exist, it caches them with headshot and rank drawables on AppService, starts the elite activity
 * and finishes its own. Otherwise it fills in account details and shows the plain panel or the web
 * view. The join button loads a redirect URL into the web view, whose client moves from the
 * account info page to the reward page and then re-runs the elite check.
 */
package com.teltario.rog.roggamingcenter3library.ui.user.normal

import android.content.Intent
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
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.databinding.FragmentUserNormalBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.OnBackPressListener
import com.teltario.rog.roggamingcenter3library.ui.user.ROGEliteActivity
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import com.teltario.rog.roggamingcenter3library.util.SharedPreferencesManager
import com.teltario.rog.roggamingcenter3library.util.getBitmapDrawable
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Registered with AppService as a back-press listener between onResume and onStop, so
 * onBackPressed can step back through the web view.
 */
class NormalUserFragment : Fragment(), OnBackPressListener {
    lateinit var binding: FragmentUserNormalBinding

    /**
     * Set by the join button and never cleared here; while true, a failed elite check shows the
     * web view (JOIN_ELITE) instead of the plain panel (NORMAL).
     */
    private var isEliteChecking = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentUserNormalBinding.inflate(inflater)

        initWebView()

        binding.btnJoinElite.setOnClickListener {
            isEliteChecking = true

            // Runs on IO; updateUIState and loadUrl both wrap their view work in runOnUiThread, so
            // they can be called from this coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                updateUIState(UIState.LOADING)
                val redirectUrlResult = getRedirectUrlAsync().await()
                Timber.d("On join elite: getRedirectUrl() = $redirectUrlResult")
                // When the redirect URL is null nothing is loaded, and the LOADING state set above
                // stays until a later updateUIState call.
                if(redirectUrlResult != null){
                    loadUrl(redirectUrlResult)
                }

            }
        }

        return binding.root
    }

    // Lifecycle
    override fun onResume() {
        super.onResume()
        // Re-checks on every resume, so an elite user who returns to this screen is sent straight
        // on to the elite activity.
        checkEliteStatus()
        AppService.addBackPressListener(this)
    }
    override fun onStop() {
        super.onStop()
        AppService.removeBackPressListener(this)
    }

    // initialize
    private fun initWebView() {
        val myWebView: WebView = binding.webView
        myWebView.loadUrl("https://www.portal.example/")
        myWebView.webViewClient = webClient
        myWebView.clearCache(true)
        myWebView.clearHistory()

        val settings: WebSettings = binding.webView.settings
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached pages.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        settings.javaScriptCanOpenWindowsAutomatically = true;
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setSupportZoom(true)
    }

    // Key functions
    private fun isEliteMemberDataExistAsync(): Deferred<Boolean> = lifecycleScope.async {
        // Resolves to true only when both profiles are non-null, and then stores them on
        // AppService before returning, so they are set before checkEliteStatus starts the next
        // activity.
        withContext(Dispatchers.Default) {
            // The region check returns false without calling either profile API.
            if (ApiManager.isChina()) return@withContext false

            val eliteUser4Ac = ApiManager.getEliteUserProfile4AC()
            val eliteUser = ApiManager.getEliteUserProfile()

            if (eliteUser4Ac == null) Timber.d("isEliteMemberDataExistAsync eliteUser4Ac = null")
            if (eliteUser == null) Timber.d("isEliteMemberDataExistAsync eliteUser = null")

            return@withContext if (eliteUser4Ac == null || eliteUser == null) {
                false
            } else {
                AppService.eliteUserProfile = eliteUser
                AppService.eliteUserProfileForAC = eliteUser4Ac

                // get headshot & rank icon
                val headshotImgResult = ApiManager.getHeadshotImg(eliteUser4Ac.mediaUrl!!)
                // A null image result leaves the previously stored drawable on AppService as it
                // was, and the result is still true.
                if(headshotImgResult != null){
                    AppService.eliteUserHeadshot = getBitmapDrawable(headshotImgResult)
                }
                val rankIconImgResult = ApiManager.getRankImg(eliteUser4Ac.tierInfo.imgUrl!!)
                if(rankIconImgResult != null){
                    AppService.eliteRankIcon = getBitmapDrawable(rankIconImgResult)
                }

                true
            }
        }
    }

    /**
     * updateUIState makes exactly one of these visible for each state: the progress indicator, the
     * web view or the main layout.
     */
    enum class UIState {
        LOADING, JOIN_ELITE, NORMAL
    }

    private fun checkEliteStatus() = lifecycleScope.launch(Dispatchers.IO) {
        val isEliteExist = isEliteMemberDataExistAsync().await()

        if (isEliteExist) {
            Timber.d("Login user is elite member")

            // The current activity is finished after the elite one starts, so back does not return
            // to this screen.
            startActivity(Intent(requireActivity(), ROGEliteActivity::class.java))
            activity?.finish()
        } else {
            Timber.d("Login user is not elite member : checking => $isEliteChecking")

            // Email and login time are filled only when the stored return data is non-null. The
            // time is the string saved under FeedbackManager.KEY_FIRST_LOGIN.
            AppService.asusReturnData?.let {
                runOnUiThread {
                    binding.textEmail.setText(it.email)
                    binding.textLoginTime.setText(SharedPreferencesManager.readString(FeedbackManager.KEY_FIRST_LOGIN))
                }
            }

            // Example: on the first resume the flag is false, so NORMAL. After the join button is
            // pressed and the reward page finishes loading, the re-check lands in JOIN_ELITE and
            // the web view stays visible.
            if (isEliteChecking) {
                updateUIState(UIState.JOIN_ELITE)
            } else {
                updateUIState(UIState.NORMAL)
            }

            // if China => hide rog elite
            if(ApiManager.isChina()) {
                // Hides the join button for that region after the state above has been applied.
                runOnUiThread {
                    binding.btnJoinElite.setVisibility(View.GONE)
                }
            }
        }
    }

    internal fun getRedirectUrlAsync(): Deferred<String?> = lifecycleScope.async {
        // updateTicket runs before getRedirectUrl in the same coroutine, so the URL is requested
        // only after the ticket call returns. The result may be null.
        withContext(Dispatchers.Default){
            ApiManager.updateTicket()

            ApiManager.getRedirectUrl()
        }
    }

    internal fun updateUIState(state: UIState) = runOnUiThread {
        when (state) {
            UIState.LOADING -> {
                binding.layoutNormalUserMain.setVisibility(View.GONE)
                binding.webView.setVisibility(View.GONE)
                binding.progressRogidlogin.setVisibility(View.VISIBLE)
            }
            UIState.JOIN_ELITE -> {
                binding.layoutNormalUserMain.setVisibility(View.GONE)
                binding.webView.setVisibility(View.VISIBLE)
                binding.progressRogidlogin.setVisibility(View.GONE)
            }
            UIState.NORMAL -> {
                binding.layoutNormalUserMain.setVisibility(View.VISIBLE)
                binding.webView.setVisibility(View.GONE)
                binding.progressRogidlogin.setVisibility(View.GONE)
            }
        }
    }

    internal fun loadUrl(url: String) = runOnUiThread {
        binding.webView.loadUrl(url)
    }

    // Elite config webView override
    private val webClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            url?.let {
                // First step of the hand-off: once the account info page finishes, the web view
                // moves on to the reward page.
                if(it.startsWith("https://account.portal.example/") && it.contains("/info.aspx")) {
                    loadUrl(ApiManager.eliteRewardUrl)
                }
                // Second step: when a reward page finishes, the elite status is checked again,
                // which can start the elite activity or show JOIN_ELITE.
                if(it.startsWith(ApiManager.eliteRewardUrl)) {
                    checkEliteStatus()
                }

            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            super.onReceivedError(view, request, error)

            Timber.e("WebView onReceived Error : $error")
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            Timber.d("onPageFinished = $request")

            // Returning false lets the web view load every link itself rather than handing it to
            // another app.
            return false
        }
    }

    override fun onBackPressed() {
        // While the web view shows and has an earlier page, back steps through its history
        // instead of closing the activity.
        if (binding.webView.visibility == View.VISIBLE && binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // The null check keeps requireActivity from throwing when the fragment is no longer
            // attached.
            if(activity != null)
                requireActivity().finish()
        }
    }
}
