/*
 * Shows the account screen for a user who is not yet an elite member and lets them join through an
 * embedded web view. On every resume it fetches both elite profiles off the main thread: if both
 * exist, it stores them and their images in AppService and switches to ROGEliteActivity; otherwise
 * it fills the account fields and picks a UI state. The join button fetches a login token and a
 * redirect URL and loads that URL; when the web flow reaches the reward page, the client runs the
 * elite check again. Background work runs on IO or Default dispatchers, so every view change goes
 * through runOnUiThread.
 */
package com.teltario.rog.librogcore.ui.user.normal

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentUserNormalBinding
import com.teltario.rog.librogcore.ext.getBitmapDrawable
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.OnBackPressListener
import com.teltario.rog.librogcore.ui.user.ROGEliteActivity
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt injects rogApi through the generated base class when the fragment attaches, so rogApi must
 * not be touched before that.
 */
@AndroidEntryPoint(Fragment::class)
class NormalUserFragment : Hilt_NormalUserFragment(), OnBackPressListener {

    @Inject
    lateinit var rogApi: RogApi

    /**
     * Assigned in onCreateView; every binding access elsewhere assumes that has already run.
     */
    lateinit var binding: FragmentUserNormalBinding

    /**
     * Set to true only by the join button and never reset here, so after a press every failed
     * check shows JOIN_ELITE instead of NORMAL.
     */
    private var isEliteChecking = false

    /**
     * Each state shows exactly one of the main layout, the web view and the progress bar.
     */
    enum class UIState {
        LOADING, JOIN_ELITE, NORMAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentUserNormalBinding.inflate(inflater)
        initWebView()
        binding.btnJoinElite.setOnClickListener {
            isEliteChecking = true
            // The coroutine runs on IO, and await suspends it without blocking; updateUIState and
            // loadUrl post their view work to the UI thread.
            lifecycleScope.launch(Dispatchers.IO) {
                updateUIState(UIState.LOADING)
                FirebaseEventSender.ucJoinEliteButton()
                val redirectUrl = getRedirectUrlAsync().await()
                RLog.s("On join elite: getRedirectUrl() = $redirectUrl")
                // With a null URL nothing is loaded, and the screen stays in LOADING until a later
                // check changes it.
                if (redirectUrl != null) {
                    loadUrl(redirectUrl)
                }
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Running the check on every resume also catches membership gained while the user was away
        // from this screen.
        checkEliteStatus()
        // Added here and removed in onStop, so back presses reach this fragment only while it is
        // in the foreground.
        AppService.addBackPressListener(this)
    }

    override fun onStop() {
        super.onStop()
        AppService.removeBackPressListener(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // WEB settings
        binding.webView.apply {
            loadUrl("https://www.vendor.example/")
            webViewClient = webClient
            // Passing true also clears disk files; together with LOAD_NO_CACHE, pages always come
            // from the network.
            clearCache(true)
            clearHistory()
            settings.apply {
                // Uses the JVM http.agent property instead of the WebView's default user agent.
                userAgentString = System.getProperty("http.agent")
                cacheMode = WebSettings.LOAD_NO_CACHE // block webView cache
                javaScriptCanOpenWindowsAutomatically = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportZoom(true)
            }
        }
    }

    /**
     * Resolves to false without any network call when rogApi.isChinaService() is set. Otherwise it needs
     * both profiles: a null AC profile, a null AC userName or a null user profile all give false,
     * and the AppService fields are then left unchanged.
     */
    private fun isEliteMemberDataExistAsync(): Deferred<Boolean> {
        // Because it is tied to lifecycleScope, the work is cancelled when the fragment's
        // lifecycle is destroyed.
        return lifecycleScope.async {
            withContext(Dispatchers.Default) {
                val isExist = if (rogApi.isChinaService()) {
                    false
                } else {
                    val eliteACData = rogApi.getEliteUserProfile4AC()
                    val eliteUserData = rogApi.getEliteUserProfile()

                    if (eliteACData?.userName == null) {
                        RLog.d("data exist : AC data = " + null)
                    }

                    if (eliteUserData == null) {
                        RLog.d("data exist : user data = " + null)
                    }

                    // The early return leaves AppService untouched, so stale elite data from an
                    // earlier session is not overwritten.
                    if (eliteACData?.userName == null || eliteUserData == null) {
                        return@withContext false
                    }


                    //Elite user
                    AppService.eliteUserProfile = eliteUserData
                    AppService.setEliteUserProfileForAC(eliteACData)

                    //download elite user head image
                    try {
                        // A null mediaUrl throws at !! and lands in the catch, giving the default
                        // head icon; a null image result leaves the headshot unchanged.
                        rogApi.getImage(eliteACData.mediaUrl!!)?.let {
                            AppService.setEliteUserHeadshot(getBitmapDrawable(it))
                        }
                    } catch (e: Exception) {
                        AppService.setEliteUserHeadshot(getBitmapDrawable(
                                BitmapFactory.decodeResource(
                                        resources,
                                        R.drawable.asus_gc_android_userprofile_head_ic
                                )
                        ))
                    }

                    // A separate try block ensures that a headshot failure cannot skip the rank
                    // icon.
                    try {
                        //download elite user rank icon
                        rogApi.getImage(eliteACData.tierInfo.imgUrl!!)?.let {
                            AppService.setEliteRankIcon(getBitmapDrawable(it))
                        }
                    } catch (e: Exception) {
                        // fall back to the default badge
                        AppService.setEliteRankIcon(getBitmapDrawable(
                                BitmapFactory.decodeResource(
                                        resources,
                                        R.drawable.asus_gc_badge_bg
                                )
                        ))
                    }
                    // Returns true once the profiles are stored, whatever happened to the images.
                    true
                }
                isExist
            }
        }
    }

    private fun checkEliteStatus() {
        lifecycleScope.launch(Dispatchers.IO) {
            val isMember = isEliteMemberDataExistAsync().await()
            if (isMember) {
                RLog.d("Login user is elite member")

                // Finishing the host activity after the start keeps back navigation from returning
                // to this screen.
                startActivity(Intent(requireActivity(), ROGEliteActivity::class.java))
                activity?.finish()
            } else {
                RLog.d("Login user is not elite member : checking => $isEliteChecking")
                // If the return data is null, the text fields keep their layout defaults, but the
                // UI state is still chosen below.
                val asusReturnData = AppService.getAsusReturnData()
                asusReturnData?.let { returnData ->
                    runOnUiThread {
                        binding.textAccount.text = returnData.account
                        binding.textLastName.text = returnData.lastName
                        binding.textFirstName.text = returnData.firstName
                        AppService.getAsusReturnData()?.let {
                            // The headshot is replaced only when the picture field is non-empty
                            // and a cached drawable exists.
                            if (it.picture.isNotEmpty()) {
                                AppService.getNormalUserHeadshot()?.let {
                                    binding.layoutIconHead.setImageDrawable(it)
                                }
                            }
                        }

                    }
                }
                // For example, a failed check on first resume shows NORMAL, while a failed check
                // after the join button shows the web view.
                if (isEliteChecking) {
                    updateUIState(UIState.JOIN_ELITE)
                } else {
                    updateUIState(UIState.NORMAL)
                }
                // Locale.ROOT keeps the case mapping independent of the device language, so "chn"
                // becomes "CHN" and the join button is hidden.
                if (rogApi.isChinaService() || asusReturnData?.country?.uppercase(Locale.ROOT) == "CHN") {
                    runOnUiThread {
                        binding.btnJoinElite.isGone = true
                    }
                }
            }
        }
    }

    /**
     * findLoginToken runs before loginToken is read and saved under KEY_TICKET; only after that is
     * the redirect URL requested.
     */
    fun getRedirectUrlAsync(): Deferred<String?> {
        return lifecycleScope.async {
            withContext(Dispatchers.Default) {
                rogApi.findLoginToken()
                SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, rogApi.loginToken)
                val redirectUrl = rogApi.getRedirectUrl()

                redirectUrl
            }
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when initWebView assigns it in
     * onCreateView.
     */
    private val webClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning true stops the view from following link clicks and redirects itself; pages
            // change only through explicit loadUrl calls.
            return true //do not redirect
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            url?.let {

                // When the account info page finishes loading, the view moves on to the reward
                // page; finishing that page in turn triggers the elite check below.
                if (it.startsWith("https://account.vendor.example/")
                                    && it.contains("/info.aspx")) {
                    loadUrl(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD))
                }

                // This runs on every load of the reward page, so a user who becomes a member there
                // is sent to ROGEliteActivity.
                if (it.startsWith(ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD))) {
                    checkEliteStatus()
                }
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Errors are only logged; the UI state is left as it is.
            RLog.e("WebView onReceived Error : $error")
        }
    }

    /**
     * Safe to call from any thread, because the view changes are posted to the UI thread.
     */
    fun updateUIState(state: UIState) {
        runOnUiThread {
            when (state) {
                UIState.LOADING -> {
                    binding.layoutNormalUserMain.isGone = true
                    binding.webView.isGone = true
                    binding.progressRogidlogin.isVisible = true
                }
                UIState.JOIN_ELITE -> {
                    binding.layoutNormalUserMain.isGone = true
                    binding.webView.isVisible = true
                    binding.progressRogidlogin.isGone = true
                }
                UIState.NORMAL -> {
                    binding.layoutNormalUserMain.isVisible = true
                    binding.webView.isGone = true
                    binding.progressRogidlogin.isGone = true
                }
            }
        }
    }

    fun loadUrl(url: String) {
        runOnUiThread {
            binding.webView.apply {
                // Inside apply, the WebView's own loadUrl is the nearest receiver, so this does
                // not call the fragment's loadUrl again.
                loadUrl(url)
            }
        }
    }

    /**
     * While the web view is showing and has an earlier page, back steps through its history;
     * otherwise it finishes the activity.
     */
    override fun onBackPressed() {
        // The web view is visible only in JOIN_ELITE, so in the other states back always finishes
        // the activity.
        if (binding.webView.isVisible && binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            activity?.finish()
        }
    }
}
