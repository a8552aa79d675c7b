/*
 * Runs the account sign-in screen. It shows the login form in a WebView, watches its redirects to
 * tell which sign-in route the user took, then loads the user's data and opens either pairing or
 * the user center. onCreateView wires the view model, and the first isGlobalState value sets the
 * region and posts the login form. onResume restores a saved ticket and region flag from
 * SharedPreferences, or sets up the WebView and registers for open-id results. Those results come
 * back through onLoginSuccess and onLoginFailed, and the consent dialog's onDismiss can create an
 * account and retry. The flags in AppService carry WebView state between these callbacks.
 */
package com.teltario.rog.librogcore.ui.conn.rogid

import android.content.Context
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
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.login.LoginListener
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentRogidLoginBinding
import com.teltario.rog.librogcore.ext.getBitmapDrawable
import com.teltario.rog.librogcore.ext.isNetworkEnabled
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.OnBackPressListener
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.ui.conn.rogid.gdpr.GDPRDialogFragment
import com.teltario.rog.librogcore.ui.user.ROGUserCenterActivity
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.EventObserver
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.facebook.login.LoginManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.apache.http.util.EncodingUtils

/**
 * Hilt injects the fields during onAttach, so rogApi can be used from onAttach onward. It must not
 * be touched before then.
 */
@AndroidEntryPoint(Fragment::class)
class ROGIDLoginFragment : Hilt_ROGIDLoginFragment(), LoginListener, OnBackPressListener, GDPRDialogFragment.Callback {

    /**
     * Holds the session for every flow here: the login token, the region chosen through
     * setIsChinaService, and all account network calls.
     */
    @Inject
    lateinit var rogApi: RogApi

    private lateinit var binding: FragmentRogidLoginBinding
    private lateinit var viewModel: ROGIDLoginViewModel

    /**
     * Set in onAttach. notifyLoginSuccess casts it to ConnectionActivity when it opens the user
     * center.
     */
    private var theContext: Context? = null
    /**
     * Set in onAttach and cast to ConnectionActivity in onDismiss to retry the open-id login from
     * an IO coroutine.
     */
    private var theActivity: FragmentActivity? = null

    private val TAG: String = "[ROG_ID]"

    /**
     * onPageFinished reacts to pages that have finished loading. shouldOverrideUrlLoading claims
     * sign-in redirects before the WebView follows them.
     */
    private val webClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            RLog.s("$TAG onPageFinished URL= $url")
            RLog.d("$TAG onPageFinished")
            // A null URL is ignored, so the loading state stays as it was.
            url?.let {
                when {
                    // The account info page means a session exists. The token is found and saved
                    // as KEY_TICKET so onResume can restore it later.
                    it.startsWith(ROGURLs.onServer(ROGURLs.URL_ACCOUNT_INFO_WW)) -> {
                        rogApi.findLoginToken()
                        SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, rogApi.loginToken)
                    }
                    // The return and third-party sign-in pages keep the spinner on, because native
                    // code takes over the next login step.
                    it.startsWith(ROGURLs.onServer(ROGURLs.URL_RETURN_GLOBAL)) -> {
                        viewModel.isWebViewLoading(true)
                    }
                    it.startsWith(ROGURLs.onServer(ROGURLs.URL_RETURN_CN)) -> {
                        viewModel.isWebViewLoading(true)
                    }
                    it.startsWith("wtloginmqq://") || it.startsWith("https://xui.ptlogin2.qq.com/") -> {
                        viewModel.isWebViewLoading(true)
                    }
                    it.startsWith(ROGURLs.onServer(ROGURLs.URL_ACCOUNT_AUTH_CN)) -> {
                        viewModel.isWebViewLoading(true)
                    }
                    else -> {
                        // onLoginFailed sets this flag. The next finished page that matches no
                        // prefix above clears the session and posts the login form again. The flag
                        // is then cleared, so this happens once per failure.
                        if (AppService.isNeedToResetWebView) {
                            RLog.d("$TAG Reset URL to login.")
                            rogApi.cleanAll()
                            SharedPreferencesManager.remove(SharedPreferencesManager.KEY_TICKET)
                            setWebViewURL()
                            AppService.isNeedToResetWebView = false
                            return
                        }
                        // In every other case the spinner follows whether an open-id login is
                        // still being processed.
                        viewModel.isWebViewLoading(AppService.isWebViewProcessing)
                    }
                }
            }
        }

        // Any resource error the WebView reports hides the spinner. The page is not reloaded.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            RLog.e("$TAG WebView onReceived Error : $error")
            viewModel.isWebViewLoading(false)
        }

        // Returning true stops the WebView's own navigation and hands the step to native code. The
        // spinner is turned on before the URL is classified, even for URLs that are then left to
        // the WebView.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request ?: return false
            // Starts as true, and only the else branch clears it. So every matched case cancels
            // the WebView load.
            var isShouldOverrideUrlLoading = true
            viewModel.isWebViewLoading(true)
            val uri = request.url.toString()
            RLog.s("$TAG shouldOverrideUrlLoading URL= $uri")

            // matches() needs the whole URL to fit. An optional segment of letters, or
            // letters-hyphen-letters, plus a slash (such as "en-us/") may come before the callback
            // path.
            val pattern = Pattern.compile("https://account.vendor.example/([a-zA-Z]+(-[a-zA-Z]+)?/)?oauth/google/callback.aspx")
            val matcher = pattern.matcher(uri)

            when {
                // Exact equality here, unlike the prefix checks used for the China return URL.
                uri == ROGURLs.onServer(ROGURLs.URL_RETURN_GLOBAL) -> {
                    RLog.d("$TAG Login by ASUS")
                    rogApi.setIsChinaService(false)
                    // KEY_IS_GLOBAL_LOGIN holds the region flag. "1" means global and "0" means
                    // China, and onResume reads it back to pick how to restore the saved ticket.
                    SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN, "1")
                    findUserData()
                }
                // Needs both the China return prefix and a "code=" somewhere in the URL. Otherwise
                // the later cases are tried.
                uri.startsWith(ROGURLs.onServer(ROGURLs.URL_RETURN_CN)) && uri.contains("code=") -> {
                    val uriParts = uri.split("?")
                    // The code is taken from the query parameter that begins with "code=". For
                    // "...?state=x&code=abc" it yields "abc". A URL without such a parameter
                    // is reported as a failed login.
                    val code = uriParts.getOrNull(1)?.split("&")?.firstOrNull { it.startsWith("code=") }?.removePrefix("code=")
                        ?: run {
                            onLoginFailed("Cannot get code")
                            return true
                        }
                    RLog.s("$TAG Login by ASUS China Service code = $code")
                    RLog.d("$TAG Login by ASUS China Service")
                    rogApi.setIsChinaService(true)
                    // On IO: the code is set as the login token first, so getAuthToken can
                    // exchange it. The access token then replaces it when the exchange succeeds.
                    lifecycleScope.launch(Dispatchers.IO) {
                        rogApi.setLoginToken(code)
                        val auth = rogApi.getAuthToken()
                        auth?.run {
                            rogApi.setLoginToken(accessToken)
                        }
                        val customerInfo = rogApi.getChinaCustomerInfo()
                        customerInfo ?: run {
                            onLoginFailed("Cannot get customer information")
                            return@launch
                        }
                        // The ticket and region are stored only when the auth token was obtained.
                        // Without it, login goes on for this session but onResume has nothing to
                        // restore.
                        auth?.run {
                            SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, accessToken)
                            SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN, "0")
                        }
                        AppService.setAsusReturnData(customerInfo.toAsusReturnData())
                        notifyLoginSuccess(customerInfo.cusId)
                    }
                }
                // Google, Facebook and QQ are handed to ConnectionActivity.loginByOpenId. Their
                // outcome returns through this fragment's LoginListener methods.
                matcher.matches() -> {
                    RLog.d("$TAG Login by Google")
                    SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN, "1")
                    (requireActivity() as ConnectionActivity).loginByOpenId(LoginType.GOOGLE)
                }
                // A loose match: any URL that contains both substrings is treated as a Facebook
                // login.
                uri.contains("facebook") && uri.contains("login") -> {
                    RLog.d("$TAG Login by Facebook")
                    SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN, "1")
                    (requireActivity() as ConnectionActivity).loginByOpenId(LoginType.FACEBOOK)
                }
                // The QQ route selects the China service and stores "0" as the region flag before
                // the hand-off.
                uri.startsWith("https://acc-account.vendor-cn.example/Account/qq") -> {
                    rogApi.setIsChinaService(true)
                    SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN, "0")
                    (requireActivity() as ConnectionActivity).loginByOpenId(LoginType.TENCENT_QQ)
                }
                else -> {
                    isShouldOverrideUrlLoading = false
                }
            }

            // The same as returning true for claimed URLs, and otherwise deferring to the default
            // WebViewClient behaviour.
            return if (isShouldOverrideUrlLoading) {
                isShouldOverrideUrlLoading
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * The view model is scoped to the fragment. Observers are bound to the view lifecycle, so they
     * are subscribed before the view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this).get(ROGIDLoginViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rogid_login, container, false)
        binding.apply {
            vm = viewModel
            lifecycleOwner = viewLifecycleOwner
        }
        subscribeObserver()
        return binding.root
    }

    /**
     * Without network the method returns early. The WebView is not configured, and no login or
     * back-press listener is registered for this resume.
     */
    override fun onResume() {
        super.onResume()
        RLog.d("$TAG ROGIDLoginFragment : onResume")
        if (!(activity as ConnectionActivity).isNetworkEnabled()) {
            RLog.e("$TAG No Network Exception")
            return
        }
        // An existing login skips the form. User data is refreshed and the app goes straight to
        // pairing.
        if (AppService.isLoggedIn()) {
            findUserData()
            RLog.s("$TAG User info : ${AppService.openUserInfo}")
            findNavController().navigate(R.id.nav_PairingFragment, bundleOf(Const.BUNDLE_ROGIDLOGIN to true))
            return
        }

        // Any value other than "1", including a missing one, is treated as the China region below.
        val isGlobalLogin = SharedPreferencesManager.readString(SharedPreferencesManager.KEY_IS_GLOBAL_LOGIN)
        SharedPreferencesManager.readString(SharedPreferencesManager.KEY_TICKET)?.run {
            RLog.d("KEY_TICKET found")
            rogApi.setLoginToken(this)
            if (isGlobalLogin == "1") {
                rogApi.setIsChinaService(false)
                findUserData()
            } else {
                rogApi.setIsChinaService(true)
                // lifecycleScope runs on the main dispatcher here. The China restore finishes only
                // if the customer info call returns a value.
                lifecycleScope.launch {
                    val customerInfo = rogApi.getChinaCustomerInfo()
                    customerInfo?.run {
                        AppService.setAsusReturnData(toAsusReturnData())
                        notifyLoginSuccess(cusId)
                    }
                }
            }
        }
        // The WebView setup and listener registration run on every resume, including after a saved
        // ticket is found.
        initWebView()
        (requireActivity() as ConnectionActivity).addLoginListener(this)
        AppService.addBackPressListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        theContext = context
        theActivity = requireActivity()
    }

    /**
     * Pairs with the addBackPressListener call in onResume.
     */
    override fun onStop() {
        super.onStop()
        AppService.removeBackPressListener(this)
    }

    /**
     * Clears the shared processing flag so a later screen does not inherit a spinner left on by
     * this one.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppService.isWebViewProcessing = false
    }

    /**
     * Non-null arguments mean the screen was opened for pairing, and back does nothing here.
     * Otherwise the host activity is finished.
     */
    override fun onBackPressed() {
        if (arguments != null) return
        if (activity != null)
            requireActivity().finish()
    }

    private fun subscribeObserver() {
        // true means global, so the China service flag is its inverse. Each change of region
        // reloads the login form.
        viewModel.isGlobalState.observe(viewLifecycleOwner, {
            rogApi.setIsChinaService(!it)
            setWebViewURL()
        })
        viewModel.refreshEvent.observe(viewLifecycleOwner, EventObserver {
            // The reload keeps the current page rather than posting the login form again.
            binding.webViewLogin.reload()
        })
        viewModel.onCancelClickedEvent.observe(viewLifecycleOwner, EventObserver {
            requireActivity().onBackPressed()
        })
    }

    private fun initWebView() {
        binding.webViewLogin.apply {
            // Third-party cookies and JavaScript with DOM storage are enabled. LOAD_NO_CACHE makes
            // each load go to the network.
            rogApi.setAcceptThirdPartyCookies(this)
            webViewClient = webClient
            settings.apply {
                userAgentString = System.getProperty("http.agent")
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptCanOpenWindowsAutomatically = true
                javaScriptEnabled = true
                domStorageEnabled = true
                setSupportZoom(true)
            }
        }
    }

    /**
     * WebView calls must run on the UI thread, and this method is called from WebView callbacks
     * and background paths. Cache and history are cleared before the login request is POSTed.
     */
    private fun setWebViewURL() {
        runOnUiThread {
            binding.webViewLogin.apply {
                clearCache(true)
                clearHistory()
                postUrl(
                    rogApi.getLoginRequest(rogApi.isChinaService()).url,
                    EncodingUtils.getBytes(
                        rogApi.getLoginRequest(rogApi.isChinaService()).postData,
                        "BASE64"
                    )
                )
            }
            RLog.d("$TAG setWebViewURL Country : ${rogApi.country}, getIsO3Country : ${rogApi.iSO3Country}")
            RLog.s("$TAG setWebViewURL, rogApi.getLoginUrl() ${rogApi.getLoginRequest(rogApi.isChinaService()).url}")
            RLog.s("$TAG setWebViewURL, rogApi.getLoginPostData() ${rogApi.getLoginRequest(rogApi.isChinaService()).postData}")
        }
    }

    /**
     * Called for open-id logins. The first value of the result pair picks the branch: 1 means the
     * account exists and its data follows as JSON, 2 means an account must be created first, and
     * anything else is a failure.
     */
    override fun onLoginSuccess(openUserInfo: OpenUserInfo) {
        RLog.s("$TAG OpenId : onLoginSuccess = $openUserInfo")
        runOnUiThread {
            AppService.isWebViewProcessing = true
            viewModel.isWebViewLoading(true)
        }
        AppService.openUserInfo = openUserInfo

        // runBlocking waits for the call inside this IO coroutine. If the JSON cannot be parsed,
        // the coroutine ends with no further action.
        GlobalScope.launch(Dispatchers.IO) {
            val result = runBlocking {
                rogApi.getAsusUserData(openUserInfo.loginType, openUserInfo.userId, openUserInfo.email, openUserInfo.birthday)
            }
            when (result?.first) {
                1 -> {
                    val returnData = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(ReturnData::class.java)
                        .fromJson(result.second.toString())
                    returnData ?: return@launch
                    RLog.s("returnData = $returnData")

                    AppService.setAsusReturnData(returnData)
                    rogApi.setLoginToken(returnData.ticket)
                    SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, returnData.ticket)
                    // The headshot is awaited before notifyLoginSuccess, so it is stored before
                    // the next screen opens. An empty picture string skips the download.
                    if (returnData.picture.isNotEmpty()) {
                        getHeadshotAsync(returnData.picture).await()
                    }
                    notifyLoginSuccess(returnData.cus_id)
                }
                2 -> {
                    RLog.d("Need to create account")
                    // The consent dialog uses the child fragment manager, so it is shown on the
                    // main dispatcher.
                    lifecycleScope.launch(Dispatchers.Main) {
                        RLog.d("Need to create account in C")
                        GDPRDialogFragment().show(childFragmentManager, "dialog")
                    }
                }
                else -> {
                    RLog.e("Login error when requesting for account information")
                    AppService.isWebViewProcessing = false
                    onLoginFailed("Cannot get account information")
                }
            }
        }
    }

    /**
     * Sets the reset flag, clears the session on IO and posts the form. Unless that page's URL
     * matches an earlier prefix, it then finishes with the flag still set, so onPageFinished
     * resets and posts the form once more.
     */
    override fun onLoginFailed(e: String) {
        AppService.isNeedToResetWebView = true
        runOnUiThread {
            RLog.d("$TAG onLoginFailed :$e")
            lifecycleScope.launch(Dispatchers.IO) {
                rogApi.cleanAll()
                SharedPreferencesManager.remove(SharedPreferencesManager.KEY_TICKET)
            }
            setWebViewURL()
        }
    }

    /**
     * isGlobalState must already hold a value, because the !! throws if it is null. The value
     * chooses which analytics login event is sent.
     */
    private fun notifyLoginSuccess(cusId: String) {
        RLog.s("$TAG loginSuccess rog id = $cusId")
        viewModel.isGlobalState.value!!.apply {
            if (this) {
                FirebaseEventSender.ucLoginGlobal()
            } else {
                FirebaseEventSender.ucLoginChina()
            }
        }
        AppService.getDeviceConnectionInfo().apply {
            this.cusId = cusId
            setBTName("")

            // The time is formatted as year/month/day hour:minute:second in the default locale. It
            // is written to KEY_FIRST_LOGIN on every call.
            val firstLogin = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
            SharedPreferencesManager.writeString(FeedbackManager.KEY_FIRST_LOGIN, firstLogin)
            AppService.setDeviceConnectionInfo(this)
        }
        AppService.setLoginState(true)

        // The arguments choose the target. With arguments the app goes to pairing on the UI
        // thread. Without them it starts the user center and finishes ConnectionActivity.
        if (arguments != null) {
            RLog.d("$TAG ROGID Login success for pairing")
            runOnUiThread {
                findNavController().navigate(R.id.nav_PairingFragment, bundleOf(Const.BUNDLE_ROGIDLOGIN to true))
            }
        } else {
            RLog.d("$TAG ROGID Login success for user center.")
            (theContext as ConnectionActivity).startActivity(Intent(theContext, ROGUserCenterActivity::class.java))
            (theContext as ConnectionActivity).finish()
        }
    }

    /**
     * Consent-dialog callback. Accepting creates an account from the saved openUserInfo and then
     * repeats the open-id login, which should now reach result 1. Declining logs out of Facebook
     * and hides the spinner.
     */
    override fun onDismiss(isAccept: Boolean) {
        if (isAccept) {
            lifecycleScope.launch(Dispatchers.IO) {
                val openUserInfo = AppService.openUserInfo ?: return@launch
                val result = createAsusAccountAsync(openUserInfo).await()
                if (result) {
                    (theActivity as ConnectionActivity).loginByOpenId(openUserInfo.loginType)
                }
            }
        } else {
            LoginManager.getInstance().logOut()
            AppService.isWebViewProcessing = false
            viewModel.isWebViewLoading(false)
        }
    }

    /**
     * Runs the account creation on the default dispatcher and returns a Deferred of its result.
     */
    private fun createAsusAccountAsync(openUserInfo: OpenUserInfo) = lifecycleScope.async {
        withContext(Dispatchers.Default) {
            rogApi.createAsusAccountByOpenId(openUserInfo.loginType.`val`, openUserInfo.openId, openUserInfo.email, openUserInfo.birthday)
        }
    }

    /**
     * Saves the token that rogApi finds as KEY_TICKET, then loads the user data. A null result
     * ends the coroutine silently, and the elite profile only decides whether an analytics event
     * is sent.
     */
    private fun findUserData() {
        RLog.d("$TAG Start finding user data.")
        lifecycleScope.launch(Dispatchers.IO) {
            rogApi.findLoginToken()
            SharedPreferencesManager.writeString(SharedPreferencesManager.KEY_TICKET, rogApi.loginToken)

            val userData: ReturnData = rogApi.getUserData() ?: return@launch
            AppService.setAsusReturnData(userData)

            val profile = rogApi.getEliteUserProfile4AC()
            if (profile != null) {
                FirebaseEventSender.ucRogElite()
            }

            notifyLoginSuccess(userData.cus_id)
        }
    }

    /**
     * Resolves to true only when the image was fetched and stored as the user's headshot. It
     * resolves to false when getImage returns null.
     */
    private fun getHeadshotAsync(url: String) = lifecycleScope.async {
        withContext(Dispatchers.Default) {
            val result = rogApi.getImage(url)
            result?.run {
                AppService.setNormalUserHeadshot(getBitmapDrawable(this))
                return@withContext true
            }
            return@withContext false
        }
    }
}
