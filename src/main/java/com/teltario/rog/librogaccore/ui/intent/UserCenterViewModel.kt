/*
 * ViewModel for the user-center screen that exposes login tier, profiles, headshot image and a
 * redirect URL as read-only StateFlows. Construction calls checkLoginState, which sets the tier
 * from LoginService and then loads the profile flows. joinElite and checkEliteState run their API
 * calls off the main thread. checkEliteState fetches and stores the elite profile, then reruns
 * checkLoginState if one was stored. logout clears the stored token, API data and LoginService
 * session, then recomputes the state.
 */
package com.teltario.rog.librogaccore.ui.intent

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.libroglogger.RLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class UserCenterViewModel @Inject constructor(
    private val rogApi: RogApi?,
    private val userPref : UserPreferences?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(UserCenterState.Login)
    val uiState = _uiState.asStateFlow()

    private val _redirectUrl = MutableStateFlow("")
    val redirectUrl = _redirectUrl.asStateFlow()

    private val _asusUserProfile = MutableStateFlow<ReturnData?>(null)
    val asusUserProfile: StateFlow<ReturnData?> = _asusUserProfile

    private val _eliteUserProfile = MutableStateFlow<EliteUserProfile4AC?>(null)
    val eliteUserProfile: StateFlow<EliteUserProfile4AC?> = _eliteUserProfile

    private val _headshotBitmap = MutableStateFlow<Bitmap?>(null)
    val headshotBitmap: StateFlow<Bitmap?> = _headshotBitmap

    init {
        checkLoginState()
    }

    private fun checkUserProfile() {
        viewModelScope.launch {
            // Profiles load only for logged-in elite users; otherwise the profile flows keep
            // whatever values they held before.
            if(!LoginService.isLogin() || !LoginService.isElite()){
                return@launch
            }
            _asusUserProfile.value = LoginService.asusReturnData
            _eliteUserProfile.value = LoginService.getEliteUserProfile()

            _headshotBitmap.update {
                val url = LoginService.getEliteUserProfile()!!.mediaUrl
                var bitmap : Bitmap? = null
                // A null media URL produces a null bitmap, which replaces any earlier headshot.
                if(url != null){
                    bitmap = rogApi!!.getImage(url)
                }
                bitmap
            }
        }
    }

    fun checkLoginState() {
        viewModelScope.launch {
            _uiState.value = if(LoginService.isLogin()){
                if(LoginService.isElite()){
                    UserCenterState.Elite
                }else{
                    UserCenterState.Normal
                }
            }else{
                UserCenterState.Login
            }
            // checkUserProfile starts its own coroutine, so profile loading begins only after the
            // new tier has been published.
            checkUserProfile()
        }
    }

    fun joinElite() {
        viewModelScope.launch(Dispatchers.IO){
            val redirectUrl = getRedirectUrlAsync().await()
            // The result is null when rogApi is absent or the API returns no URL, and then the
            // previous URL stays. StateFlow drops equal values, so requesting the same URL twice
            // emits once.
            if(redirectUrl != null)
            {
                RLog.d("getRedirectUrl = " + redirectUrl)
                _redirectUrl.value = redirectUrl
            }
        }
    }

    fun checkEliteState() {
        viewModelScope.launch(Dispatchers.IO){
           val done = isEliteMemberDataExistAsync().await()

            // The state is rechecked only when an elite profile was fetched and stored; otherwise
            // nothing changes.
            if(done){
                checkLoginState()
            }
        }
    }

    private fun getRedirectUrlAsync() : Deferred<String?> {
        return viewModelScope.async {
            withContext(Dispatchers.Default) {
                rogApi?.getRedirectUrl()
            }
        }
    }

    private fun isEliteMemberDataExistAsync() : Deferred<Boolean> {
        return viewModelScope.async {
            withContext(Dispatchers.Default) {
                // China service skips the profile request and reports no elite data.
                if(rogApi!!.isChinaService()){
                    return@withContext false
                }

                val eliteUserProfile4AC = rogApi.getEliteUserProfile4AC()
                if(eliteUserProfile4AC != null){
                    LoginService.setEliteUserProfile(eliteUserProfile4AC)
                    // The result is read back from LoginService, so it reflects what was actually
                    // stored rather than the fetched object.
                    return@withContext LoginService.getEliteUserProfile() != null
                }else {
                    return@withContext false
                }
            }
        }
    }

    fun logout(){
        // The event is sent synchronously before the clearing coroutine starts.
        FirebaseEventSender.ucLogout()
        viewModelScope.launch(Dispatchers.IO){
            userPref?.setLoginToken(null)
            rogApi!!.cleanAll()
            LoginService.logout()
            // Runs after the session is cleared, so the tier is recomputed from the logged-out
            // session.
            checkLoginState()
        }
    }

}
