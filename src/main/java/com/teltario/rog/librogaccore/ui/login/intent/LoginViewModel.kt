/*
 * Drives a web-based sign-in screen and publishes its progress through uiState and loginTypeState.
 * It prepares global and China login requests, reacts to page loads and intercepted URLs, and
 * fetches account data once a provider is picked. Results are written into shared LoginService
 * fields (asusReturnData, cus_id, elite profile) and into UserPreferences. The init block
 * registers the LoginService listener, so open-ID results reach loginViaOpenId. Most paths
 * dereference rogApi with !!, so they expect it to be injected non-null.
 */
package com.teltario.rog.librogaccore.ui.login.intent

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.datastore.pojo.LoginToken
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.librogaccore.util.UserPreference
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.login.LoginListener
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.libroglogger.RLog

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val rogApi: RogApi?,
    private val userPref: UserPreferences?
) : ViewModel() {
    /**
     * Starts at Initial and moves to Success once account data is stored or a session already
     * exists.
     */
    private val _uiState = MutableStateFlow<LoginViewState>(LoginViewState.Initial)
    val uiState: StateFlow<LoginViewState> = _uiState.asStateFlow()
    private val _loginTypeState = MutableStateFlow(LoginTypeState.NONE)
    val loginTypeState = _loginTypeState.asStateFlow()
    /**
     * Holds the url and postData of the global login request. It stays null until the coroutine
     * started in updateUrl completes.
     */
    private val _globalUrl= MutableStateFlow<Pair<String, String>?>(null)
    val globalUrl = _globalUrl.asStateFlow()
    private val _chinaUrl= MutableStateFlow<Pair<String, String>?>(null)
    val chinaUrl = _chinaUrl.asStateFlow()
    /**
     * Remembers the chosen service so that showLoading(false) can fall back to the matching
     * service screen.
     */
    private val _isGlobalService = MutableStateFlow(true)
    /**
     * Set by showErrorPage and read at the next onPageFinished. It is cleared by checkNetwork and
     * reload.
     */
    private var isPageError = false

    init {
        // An existing session skips straight to Success, but both login URLs are still requested.
        if (LoginService.isLogin()) {
            _uiState.update { LoginViewState.Success }
        }
        updateUrl()
        // On success the user info is stored before account lookup starts. A failure always
        // returns to GlobalService, even if China was selected.
        LoginService.setLoginListener(object : LoginListener {
            override fun onLoginSuccess(openUserInfo: OpenUserInfo)  {
                LoginService.openUserInfo = openUserInfo
                loginViaOpenId(openUserInfo)
            }

            override fun onLoginFailed(e: String)  {
                RLog.d("Login failed $e")
                _uiState.update { LoginViewState.GlobalService }
            }
        })
    }

    /**
     * Clears any pending page error so that the next finished page is judged on its URL alone.
     */
    fun checkNetwork(isNetworkAvailable: Boolean) {
        isPageError = false
        if (isNetworkAvailable) {
            _uiState.update { LoginViewState.GlobalService }
        } else {
            _uiState.update { LoginViewState.NetworkError }
        }
    }

    fun reload() {
        isPageError = false
        // A logged-in session keeps its state, so reload does nothing then.
        if (!LoginService.isLogin()) {
            updateUrl()
            _uiState.update { LoginViewState.Initial }
        }
    }

    fun showErrorPage() {
        isPageError = true
    }

    /**
     * Example: showLoading(true, Login) sets Login. With China selected, showLoading(false) sets
     * ChinaService and ignores the uiState argument.
     */
    fun showLoading(isShow: Boolean, uiState: LoginViewState = LoginViewState.GlobalService) {
        _uiState.update { if (isShow) uiState else if (_isGlobalService.value) LoginViewState.GlobalService else LoginViewState.ChinaService }
    }

    fun onServiceChanged(isChina: Boolean) {
        // Stored inverted, so isChina = true leaves _isGlobalService false and switches
        // showLoading's fallback to ChinaService.
        _isGlobalService.update { !isChina }
        updateUrl()
        LoginService.setChinaService(isChina)
    }

    /**
     * The branches are checked in order, so a flagged page error wins over any URL match. The
     * account-info page extracts the ticket and saves it under "aticket". Only unmatched URLs hide
     * the loading state.
     */
    fun onPageFinished(url: String) {
        when {
            isPageError -> _uiState.update { LoginViewState.NetworkError }
            url.startsWith(rogApi!!.accountInfoUrl) -> {
                rogApi.findLoginToken()
                UserPreference.writeString("aticket", rogApi.loginToken)
            }
            url.startsWith(rogApi.returnUrl) -> {
                RLog.d("onPageFinished is China = ${rogApi.isChinaService()}: $url")
            }
            url.startsWith("wtloginmqq://") || url.startsWith("https://xui.ptlogin2.qq.com/") -> {
                RLog.d("onPageFinished in QQ: $url")
            }
            else -> {
                RLog.d("onPageFinished in $url")
                showLoading(false)
            }
        }
    }

    /**
     * Returns true when the URL maps to a known provider, marking it handled here, and false for
     * UNKNOWN. Every known provider shows Login and records its type. Only ASUS and ASUS_CN also
     * start a data fetch from this method.
     */
    fun onUrlLoading(url: String): Boolean {
        val loginType = rogApi!!.parsingLoginUrl(url)
        return when (loginType) {
            LoginType.FACEBOOK -> {
                FirebaseEventSender.ucLoginGlobal()
                showLoading(true, LoginViewState.Login)
                _loginTypeState.update { LoginTypeState.FACEBOOK }
                true
            }
            LoginType.GOOGLE -> {
                FirebaseEventSender.ucLoginGlobal()
                showLoading(true, LoginViewState.Login)
                _loginTypeState.update { LoginTypeState.GOOGLE }
                true
            }
            LoginType.ASUS -> {
                FirebaseEventSender.ucLoginGlobal()
                showLoading(true, LoginViewState.Login)
                _loginTypeState.update { LoginTypeState.ASUS }
                findUserData()
                true
            }
            LoginType.ASUS_CN -> {
                FirebaseEventSender.ucLoginChina()
                showLoading(true, LoginViewState.Login)
                _loginTypeState.update { LoginTypeState.ASUS_CN }
                getChinaUserData()
                true
            }
            LoginType.TENCENT_QQ -> {
                FirebaseEventSender.ucLoginChina()
                showLoading(true, LoginViewState.Login)
                _loginTypeState.update { LoginTypeState.QQ }
                true
            }
            LoginType.UNKNOWN -> false
        }
    }

    /**
     * The two requests run as independent coroutines, so either flow may fill first.
     */
    private fun updateUrl() {
        viewModelScope.launch {
            val request = rogApi!!.getLoginRequest(false)
            _globalUrl.update { Pair(request.url, request.postData) }
        }
        viewModelScope.launch {
            val request = rogApi!!.getLoginRequest(true)
            _chinaUrl.update { Pair(request.url, request.postData) }
        }
    }

    /**
     * Runs on IO. The token is read and stored as a global token before the profile request. If
     * getUserData returns null, the coroutine stops and uiState stays at Login.
     */
    private fun findUserData() {
        RLog.d("Start finding Global user data.")
        viewModelScope.launch(Dispatchers.IO) {
            rogApi?.findLoginToken()
            userPref?.setLoginToken(LoginToken(rogApi!!.loginToken, true, ""))
            val data = rogApi?.getUserData()
            data ?: return@launch
            LoginService.asusReturnData = data
            // The elite profile is optional; a null result still ends in Success.
            val eliteData = rogApi?.getEliteUserProfile4AC()
            RLog.e("eliteData = $eliteData")
            if (eliteData != null) {
                LoginService.setEliteUserProfile(eliteData)
                FirebaseEventSender.ucRogElite()
            }
            LoginService.cus_id = data.cus_id
            _uiState.update { LoginViewState.Success }
        }
    }

    /**
     * A missing rogApi ends the coroutine without changing the state.
     */
    private fun getChinaUserData() {
        RLog.d("Start China user data.")
        viewModelScope.launch(Dispatchers.IO) {
            if (rogApi == null) return@launch
            val authToken = rogApi.getAuthToken()
            if (authToken != null) {
                // The access token is applied before the customer request, but it is saved to
                // preferences only after that request succeeds. It is saved with the global flag
                // false and its expiry as text.
                rogApi.setLoginToken(authToken.accessToken)
            }
            val customerInfo = rogApi.getChinaCustomerInfo()
            // Without customer info, the coroutine stops and uiState stays at Login.
            if (customerInfo == null) {
                RLog.e("Cannot get customer information")
                return@launch
            }
            if (authToken != null) {
                val token = LoginToken(authToken.accessToken, false, authToken.expiresIn.toString())
                userPref?.setLoginToken(token)
            }
            LoginService.asusReturnData = customerInfo.toAsusReturnData()
            _uiState.update { LoginViewState.Success }
        }
    }

    private fun loginViaOpenId(openUserInfo: OpenUserInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            val deferred = getAsusReturnDataAsync(openUserInfo)
            // Awaited at once, so the account lookup completes before any branch runs. A null
            // result hides the loading state.
            val data = deferred.await()
            data ?: return@launch showLoading(false)
            // data.first selects the outcome: 1 is a member with a ReturnData JSON in second, 2 is
            // a non-member sent to GDPR, and anything else, like no answer, ends the loading.
            when (data.first) {
                1 -> {
                    val returnData = Converter.parseJson(data.second.toString(), ReturnData::class.java)
                    // A parse failure stops silently and leaves uiState at Login.
                    returnData ?: return@launch
                    RLog.s("returnData = $returnData")
                    // The ticket is set on rogApi before the elite profile request is made.
                    rogApi?.setLoginToken(returnData.ticket)
                    val eliteDeferred = getEliteDataAsync()
                    val eliteData = eliteDeferred.await()
                    if (eliteData != null) {
                        LoginService.setEliteUserProfile(eliteData)
                        FirebaseEventSender.ucRogElite()
                    }
                    LoginService.cus_id = returnData.cus_id
                    LoginService.asusReturnData = returnData
                    _uiState.update { LoginViewState.Success }
                }
                2 -> {
                    RLog.d("Current login user is not ASUS member.")
                    _uiState.update { LoginViewState.GDPR }
                }
                else -> {
                    RLog.e("Login error when requesting for account information")
                    showLoading(false)
                }
            }
        }
    }

    /**
     * Wraps getAsusUserData in a Deferred that runs on the Default dispatcher within
     * viewModelScope, so it is cancelled with the view model.
     */
    private fun getAsusReturnDataAsync(openUserInfo: OpenUserInfo) = viewModelScope.async {
        withContext(Dispatchers.Default) {
            val loginType = openUserInfo.loginType
            val openId = openUserInfo.userId
            val email = openUserInfo.email
            val birthday = openUserInfo.birthday
            rogApi!!.getAsusUserData(loginType, openId, email, birthday)
        }
    }

    /**
     * Yields null when rogApi is null, which loginViaOpenId treats as no elite profile.
     */
    private fun getEliteDataAsync() = viewModelScope.async {
        withContext(Dispatchers.Default) {
            rogApi?.getEliteUserProfile4AC()
        }
    }

    /**
     * Only logs the received id; nothing is stored.
     */
    fun onTokenReceived(id: String) {
        Log.d(javaClass.simpleName, "onTokenReceived : $id")
    }
}
