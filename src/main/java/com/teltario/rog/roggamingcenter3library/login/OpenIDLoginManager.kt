/*
 * Runs Google and Facebook sign-in for the given activity and reports each outcome to the
 * registered LoginListener instances. For Google, loginByGoogle builds a sign-in client that
 * requests the email and launches its intent through the supplied launcher. The caller then passes
 * the resulting task to setGoogleLoginResult, which builds an OpenUserInfo and notifies listeners
 * of success. For Facebook, loginByFacebook registers a callback on fbCallbackManager and starts a
 * read-permission login; on success, a Graph "me" request fetches profile fields asynchronously,
 * and Moshi parses them into FBUserData before they are converted to OpenUserInfo. loginType
 * records which provider was started last and is read on the Google result path.
 */
package com.teltario.rog.roggamingcenter3library.login

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.login.facebook.FBUserData
import com.teltario.rog.librogapi.login.LoginType
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import org.json.JSONObject

import timber.log.Timber

class OpenIDLoginManager(
        val activity: AppCompatActivity
        , googleLauncher: ActivityResultLauncher<Intent>
) {
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Stays ASUS until a login method is started; setGoogleLoginResult reads it, so calling that
     * without loginByGoogle first reports ASUS.
     */
    private var loginType = LoginType.ASUS
    private val loginListeners = ArrayList<LoginListener>()
    //Facebook
    private var fbLoginManager: LoginManager = LoginManager.getInstance()
    /**
     * Public so the host activity can forward its activity results here; without that, the
     * Facebook callback registered below never fires.
     */
    var fbCallbackManager: CallbackManager = CallbackManager.Factory.create()
    private val googleLauncher = googleLauncher


    /**
     * Duplicates are ignored, so a listener is notified at most once per event.
     */
    fun addLoginListener(listener: LoginListener) {
        if (loginListeners.contains(listener).not()) {
            loginListeners.add(listener)
        }
    }

    fun removeLoginListener(listener: LoginListener) {
        if (loginListeners.contains(listener)) {
            loginListeners.remove(listener)
        }
    }

    fun setGoogleLoginResult(task: Task<GoogleSignInAccount>) {
        // Throws ApiException when sign-in failed; it is not caught here, so the caller must
        // handle it, and no listener receives onLoginFailed.
        val account = task.getResult(ApiException::class.java)
        Timber.d("Google account info = ${account.email}, ${account.account}")
        // The !! calls throw if the account has no email or id.
        val userInfo = OpenUserInfo(loginType,
                account.email!!,
                account.id!!,
                null,
                "")
        loginListeners.forEach { it.onLoginSuccess(userInfo) }
    }

/*
*  Google
*  */

    fun loginByGoogle() {
        // Must run before launch because googleSignInClient is lateinit; a fresh client is built
        // on every call.
        initGoogleClient()
        loginType = LoginType.GOOGLE
        googleLauncher.launch(googleSignInClient.signInIntent)
    }

    private fun initGoogleClient() {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    /*
    * Facebook
    * */
    fun loginByFacebook() {
        initFacebookLoginManager()
        loginType = LoginType.FACEBOOK
        // Registration in initFacebookLoginManager happens first, so the callback is in place
        // before the login result arrives.
        fbLoginManager.logInWithReadPermissions(activity, listOf("public_profile", "email", "user_birthday"))
    }

    private fun initFacebookLoginManager() {
        fun fbRequestCallback(data: JSONObject?) {
            // Null data is only logged; listeners then receive neither success nor failure.
            if (data != null) {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(FBUserData::class.java)
                val fbUserData: FBUserData? = jsonAdapter.fromJson(data.toString())
                // If parsing or conversion yields null, the let block is skipped and again no
                // listener is notified.
                val userInfo = fbUserData?.toUserInfo()
                userInfo?.let {
                    Timber.d("User login info : email = ${userInfo.email}, userId = ${userInfo.userId}, openId=${userInfo.openId}, birthday=${userInfo.birthday}")
                    loginListeners.forEach { listener ->
                        listener.onLoginSuccess(userInfo)
                    }
                }
            } else {
                Timber.e("Get null data from Facebook user info.")
            }
        }
        val facebookCallback = object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                Timber.d("Facebook login onSuccess")
                if (result == null) {
                    return
                }
                val accessToken = result.accessToken
                Timber.d("Facebook login Success with user id: ${accessToken.userId}")
                val request = GraphRequest.newMeRequest(
                        accessToken
                ) { jsonObject, _ ->
                    fbRequestCallback(jsonObject)
                }
                val parameters = Bundle()
                // Requested profile fields; the JSON returned for them is what fbRequestCallback
                // hands to the FBUserData adapter.
                parameters.putString("fields", "id,name,email,ids_for_business,birthday")
                request.parameters = parameters
                // Runs asynchronously, so listeners hear of success only when the response
                // arrives, after onSuccess has returned.
                request.executeAsync()
            }


            override fun onCancel() {
                Timber.d("Facebook login Cancel")
                loginListeners.forEach {
                    it.onLoginFailed("facebook login session was canceled")
                }
            }

            override fun onError(exception: FacebookException) {
                Timber.d("Facebook login Error : $exception")
                loginListeners.forEach {
                    it.onLoginFailed(exception.toString())
                }
            }
        }
        // Uses the installed Facebook app when available and otherwise falls back to a web login
        // dialog.
        fbLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
        fbLoginManager.registerCallback(fbCallbackManager, facebookCallback)
    }




}
