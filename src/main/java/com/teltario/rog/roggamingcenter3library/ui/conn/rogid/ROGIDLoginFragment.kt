/*
 * Hosts a WebView sign-in page for a vendor account and turns what happens on that page into a
 * logged-in app state. On resume it fetches country and age-restriction data in the background,
 * configures the WebView, and registers itself with the hosting ConnectionActivity and AppService
 * so login results and back presses reach it. The view model's region flag picks the O3 country
 * and triggers a fresh POST of the login page, and the WebViewClient intercepts callback URLs to
 * start vendor, China-service, Google or Facebook logins. Successful paths end in
 * notifyLoginSuccess, which records the login and moves on to pairing or the user center.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.rogid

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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.OpenUserInfo
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData
import com.teltario.rog.roggamingcenter3library.databinding.FragmentRogidLoginBinding
import com.teltario.rog.roggamingcenter3library.login.LoginListener
import com.teltario.rog.roggamingcenter3library.login.LoginType
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.OnBackPressListener
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.teltario.rog.roggamingcenter3library.ui.conn.rogid.gdpr.GDPRDialogFragment
import com.teltario.rog.roggamingcenter3library.ui.user.ROGUserCenterActivity
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import com.teltario.rog.roggamingcenter3library.util.SharedPreferencesManager
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import com.facebook.login.LoginManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.util.EncodingUtils
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class ROGIDLoginFragment : Fragment(), LoginListener, OnBackPressListener, GDPRDialogFragment.Callback{

    /**
     * Set in onAttach; notifyLoginSuccess casts it to ConnectionActivity to start the user center
     * when the fragment has no arguments.
     */
    private var theContext: Context? = null

    private lateinit var viewModel: ROGIDLoginViewModel
    lateinit var binding: FragmentRogidLoginBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the region flag and events outlive a recreated view.
        viewModel = ViewModelProvider(this).get(ROGIDLoginViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rogid_login, container, false)

        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // The observers use viewLifecycleOwner, so they are registered only after the binding and
        // its lifecycle owner are set.
        subscribeObserver()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Timber.d("ROGIDLoginFragment : onResume")

        // Without a network nothing below runs on this resume: no country lookup, no WebView setup
        // and no listener registration.
        if (!(activity as ConnectionActivity).isNetworkEnabled()) {
            Timber.e("No Network Exception")
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            ApiManager.country = ApiManager.getCountryCode()
            // Runs on the IO dispatcher. Without a country code (the request failed) the O3 code
            // stays as it was.
            ApiManager.country?.let { ApiManager.setO3Country(Locale("en", it).isO3Country) }

            ApiManager.getAgeRestrictList()
        }

        // An existing session skips the web page: user data is refreshed in the background while
        // navigation to pairing happens at once, with the flag set to true.
        if (AppService.isLoggedIn()) {
            findUserData()
            Timber.d("User info : ${AppService.openUserInfo}")

            findNavController().navigate(
                R.id.nav_PairingFragment,
                bundleOf("BUNDLE_ROGIDLOGIN" to true)
            )
        }

        initWebView()

        // When ApiManager reports China, the view model's China redirect runs on the UI thread.
        if (ApiManager.isChina) {
            runOnUiThread {
                viewModel.redirectToChinaService()
            }
        }

        (requireActivity() as ConnectionActivity).addLoginListener(this)
        // Registered on each resume and removed in onStop, so back presses only reach this
        // fragment while it is started.
        AppService.addBackPressListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        theContext = context
    }

    override fun onStop() {
        super.onStop()
        AppService.removeBackPressListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared processing flag so a later instance does not start with the loading
        // state left on.
        AppService.isWebViewProcessing = false
    }

    override fun onBackPressed() {
        // With arguments, which notifyLoginSuccess treats as the pairing case, the back press is
        // ignored. Without them it closes the whole activity.
        if (arguments != null) {
            return
        }

        activity?.finish()
    }

    private fun subscribeObserver() {
        // false selects the China service with the CHN code, and true uses the device locale's
        // ISO3 country. Each emitted value reloads the login page, so the first value also
        // triggers the first load.
        viewModel.isGlobalState.observe(viewLifecycleOwner) {
            if (!it)
                ApiManager.setO3Country("CHN")
            else
                ApiManager.setO3Country(Locale.getDefault().isO3Country)

            setWebViewURL()
        }
        viewModel.refreshEvent.observe(viewLifecycleOwner, EventObserver {
            binding.webViewLogin.reload()
        })
        viewModel.onCancelClickedEvent.observe(viewLifecycleOwner, EventObserver {
            requireActivity().onBackPressed()
        })
    }

    /**
     * Finished pages drive the loading indicator and the reset logic. Intercepted navigations
     * start the matching login flow.
     */
    private val webClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (url == null) {
                return
            }

            // Reaching the account info page refreshes the ticket and leaves the loading state
            // untouched.
            if (url.startsWith("https://account.vendor.example/info.aspx")) {
                // update account ticket
                ApiManager.updateTicket()
                return
            }
            // Keeps the spinner on for this page, because shouldOverrideUrlLoading has already
            // started fetching user data for it.
            if (url.startsWith("https://portal.vendor.example/1.html")) {
                viewModel.isWebViewLoading(true)
                return
            }

            // Set by onLoginFailed. The next finished page reloads the login form once, and then
            // the flag is cleared.
            if(AppService.isNeedToResetWebView){
                Timber.d("Reset URL to login.")
                setWebViewURL()
                AppService.isNeedToResetWebView = false
                return
            }


            // Otherwise the spinner mirrors whether a login request is still in progress.
            viewModel.isWebViewLoading(AppService.isWebViewProcessing)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Timber.e("WebView onReceived Error : $error")
            viewModel.isWebViewLoading(false)
        }

        // Returning true stops the WebView from loading the URL itself. Only the else branch hands
        // the navigation to the default handling.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request == null) {
                return false
            }

            val url = request.url.toString()

            // Matches the Google callback path with one letters-only segment, optionally
            // hyphenated as in en-us, before the oauth part. matches() needs the whole URL to fit,
            // so a URL with a query string does not match.
            val pattern = Pattern.compile("https://account.vendor.example/[a-zA-Z]+(-[a-zA-Z]+)?/oauth/google/callback.aspx")
            val matcher = pattern.matcher(url)


            when {
                url == "https://portal.vendor.example/1.html" -> {
                    Timber.d("Login by Vendor")
                    findUserData()
                }

                // For example, a URL whose query is state=x&code=abc yields abc. A URL with no
                // query or no code= parameter fails the login and still consumes the navigation.
                url.startsWith("https://account-cn.vendor.example/account/authorizing") && url.contains("code=") -> {
                    // The code is taken from the query parameter that begins with "code="
                    val code = url.split("?").getOrNull(1)?.split("&")?.firstOrNull { it.startsWith("code=") }?.removePrefix("code=")
                        ?: run {
                            onLoginFailed("Cannot get code")
                            return true
                        }
                    Timber.d("Login by Vendor China Service")
                    ApiManager.setTicket(code)
                    findUserData()
                }

                matcher.matches() -> {
                    Timber.d("Login by Google")
                    (requireActivity() as ConnectionActivity).loginByOpenId(LoginType.GOOGLE)
                }

                // Matched by substring only, so any URL containing both words is taken as a
                // Facebook login.
                url.contains("facebook") && url.contains("login") -> {
                    Timber.d("Login by Facebook")
                    (requireActivity() as ConnectionActivity).loginByOpenId(LoginType.FACEBOOK)
                }

                else -> {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
            return true
        }
    }

    /**
     * Called on each resume, before any URL is posted.
     */
    private fun initWebView() {
        binding.webViewLogin.apply {
            ApiManager.setAcceptThirdPartyCookies(this)
            webViewClient = webClient
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(true)
        }
    }

    /**
     * Clears the ticket, cache and history first so the page starts a fresh session, then POSTs
     * the login form for the current region. The region value must already be set, or the !!
     * assertions throw.
     */
    private fun setWebViewURL() {
        runOnUiThread {
            ApiManager.setTicket("")
            binding.webViewLogin.apply {
                clearCache(true)
                clearHistory()
                postUrl(
                    ApiManager.getLoginUrl(viewModel.isGlobalState.value!!),
                    EncodingUtils.getBytes(
                        ApiManager.getLoginPostData(viewModel.isGlobalState.value!!),
                        "BASE64"
                    )
                )
                Timber.d("setWebViewURL, ApiManager.getLoginUrl() ${ApiManager.getLoginUrl(viewModel.isGlobalState.value!!)}")
                Timber.d("setWebViewURL, ApiManager.getLoginPostData() ${ApiManager.getLoginPostData(viewModel.isGlobalState.value!!)}")
            }
        }
    }

    /**
     * Called by ConnectionActivity after an open-id sign-in. The user info is stored before the
     * request so that the GDPR path can use it later in onDismiss.
     */
    override fun onLoginSuccess(openUserInfo: OpenUserInfo) {
        Timber.d("OpenId : onLoginSuccess = $openUserInfo")
        runOnUiThread {
            AppService.isWebViewProcessing = true
            viewModel.isWebViewLoading(true)
        }

        AppService.openUserInfo = openUserInfo

        lifecycleScope.launch(Dispatchers.IO) {
            val response = ApiManager.getAsusUserData(openUserInfo.loginType, openUserInfo.userId, openUserInfo.email, openUserInfo.birthday)

            // The first element of the response selects the path: 1 means an existing account
            // whose JSON body is parsed below, and 2 means no account yet, so the GDPR dialog is
            // shown. Any other value, or a null response, is reported as a failed login.
            when (response?.first) {
                1 -> {
                    // Builds a Moshi instance with reflection-based Kotlin support on every call
                    // and parses the second element of the response as ReturnData.
                    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val jsonAdapter: JsonAdapter<ReturnData> = moshi.adapter(ReturnData::class.java)

                    val returnData: ReturnData? = jsonAdapter.fromJson(response.second.toString())

                    returnData?.let {
                        Timber.d("returnData = $it")
                        AppService.setAsusReturnData(it)
                        ApiManager.setTicket(it.ticket)

                        // Success is reported only when a redirect URL exists. The page load is
                        // sent to the UI thread, while notifyLoginSuccess runs on the IO
                        // coroutine.
                        ApiManager.getRedirectUrl()?.let { url ->
                            Timber.d("RedirectUrl = $url")
                            runOnUiThread {
                                binding.webViewLogin.loadUrl(url)
                            }
                            notifyLoginSuccess(it.cus_id)
                        }
                    }
                }

                2 -> {
                    Timber.d("Need to create account")

                    runOnUiThread {
                        GDPRDialogFragment().show(childFragmentManager, "dialog")
                    }
                }

                else -> {
                    Timber.e("Login error when requesting for account information")
                    AppService.isWebViewProcessing = false
                    onLoginFailed("Cannot get account information")
                }
            }
        }
    }

    override fun onLoginFailed(e: String) {
        // The reset flag makes the next finished page reload the login form through the
        // WebViewClient.
        AppService.isNeedToResetWebView =  true
        runOnUiThread {
            Timber.d("onLoginFailed :")
            viewModel.isWebViewLoading(AppService.isWebViewProcessing)

            // Log Out The service which during logged.
            lifecycleScope.launch(Dispatchers.IO) {
                ApiManager.cleanAll()
            }
        }
    }

    /**
     * Stores the customer id on the connection info, writes the current time under the first-login
     * key, overwriting any earlier value, and marks the app as logged in. Arguments decide the
     * destination: with them the fragment navigates to pairing, and without them it starts the
     * user center and finishes the activity.
     */
    internal fun notifyLoginSuccess(cusId : String) {
        Timber.d("loginSuccess rog id = $cusId")

        val info = AppService.deviceConnectionInfo
        info.cusId = cusId
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val dateNow = sdf.format(Date())
        SharedPreferencesManager.writeString(FeedbackManager.KEY_FIRST_LOGIN, dateNow)

        AppService.deviceConnectionInfo = info
        AppService.setLoginState(true)

        if (arguments != null) {
            Timber.d("ROGID Login success for pairing")
            runOnUiThread {
                findNavController().navigate(
                    R.id.nav_PairingFragment,
                    bundleOf("BUNDLE_ROGIDLOGIN" to true)
                )
            }
        } else {
            Timber.d("ROGID Login success for user center.")

            (theContext as ConnectionActivity).run {
                startActivity(Intent(this, ROGUserCenterActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Receives the GDPR dialog result. Accepting creates the account for the stored open-id user
     * and, if that reports success, repeats the open-id login, which comes back through
     * onLoginSuccess. Declining logs out of Facebook and turns the spinner off.
     */
    override fun onDismiss(isAccept: Boolean) {
        if (isAccept) {
            lifecycleScope.launch(Dispatchers.IO) {
                AppService.openUserInfo?.let { openUserInfo ->
                    val isOk = createAsusAccountAsync(openUserInfo).await()
                    if (isOk) {
                        (requireActivity() as ConnectionActivity).loginByOpenId(openUserInfo.loginType)
                    }
                }
            }
        } else {
            LoginManager.getInstance().logOut()
            AppService.isWebViewProcessing = false
            viewModel.isWebViewLoading(false)
        }
    }

    /**
     * Runs the account creation on the Default dispatcher inside a lifecycle-bound Deferred.
     * onDismiss awaits its Boolean result.
     */
    private fun createAsusAccountAsync(openUserInfo: OpenUserInfo) = lifecycleScope.async {
        withContext(Dispatchers.Default) {
            ApiManager.createAsusAccountByOpenId(
                openUserInfo.loginType.`val`,
                openUserInfo.openId,
                openUserInfo.email,
                openUserInfo.birthday
            )
        }
    }

    /**
     * Refreshes the ticket, then loads the user data. When no data comes back nothing is reported,
     * so the loading state stays as it was.
     */
    private fun findUserData() {
        Timber.d("Start finding user data....")

        lifecycleScope.launch(Dispatchers.IO) {
            ApiManager.updateTicket()
            ApiManager.getUserData()?.let {
                AppService.setAsusReturnData(it)
                notifyLoginSuccess(it.cus_id)
            }
        }
    }
}
