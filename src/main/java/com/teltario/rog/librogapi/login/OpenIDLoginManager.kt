/*
 * Drives third-party sign-in through Facebook, Google and Tencent QQ for a host activity and
 * reports the results to registered LoginListener objects. Each loginBy method sets up its
 * provider and starts the flow. The outcome comes back through Facebook's callback, through a
 * Google Task the host passes to setGoogleLoginResult, or through Tencent's listener, which
 * onTencentResult feeds. loginType is shared state that is set when a flow starts, or on Tencent
 * completion, and is copied into the OpenUserInfo objects that the Google and Tencent paths build.
 * The host must forward activity results to fbCallbackManager and onTencentResult, and the Google
 * launcher result to setGoogleLoginResult.
 */
package com.teltario.rog.librogapi.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.teltario.rog.librogapi.login.facebook.FBUserData
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.libroglogger.RLog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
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
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * The host registers googleLauncher, and its result is expected back through setGoogleLoginResult.
 */
class OpenIDLoginManager(val activity: ComponentActivity, private val googleLauncher: ActivityResultLauncher<Intent>) {
    /**
     * Starts as ASUS until loginByGoogle, loginByFacebook or a Tencent completion changes it.
     */
    private var loginType = LoginType.ASUS
    /**
     * Only initGoogleClient assigns this, so reading it before loginByGoogle throws
     * UninitializedPropertyAccessException, which logout catches.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    private var fbLoginManager: LoginManager = LoginManager.getInstance()
    /**
     * Public so the host can forward activity results to it, and Facebook then delivers them to
     * the callback registered in initFacebookLoginManager.
     */
    var fbCallbackManager = CallbackManager.Factory.create()
    /**
     * Every notification iterates this list in insertion order.
     */
    private val loginListeners = ArrayList<LoginListener>()

    init {
        FacebookSdk.setAutoLogAppEventsEnabled(true)
    }

    fun addLoginListener(listener: LoginListener) {
        // Duplicates are ignored, so a listener added twice is still notified once per event.
        if (!loginListeners.contains(listener)) loginListeners.add(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        if (loginListeners.contains(listener)) loginListeners.remove(listener)
    }

    fun logout() {
        // Each provider is signed out in its own try block, so one failure does not skip the
        // others, and errors are only logged.
        try {
            fbLoginManager.logOut()
        } catch (e: Exception) {
            RLog.e("$e")
        }
        try {
            googleSignInClient.signOut()
        } catch (e: Exception) {
            RLog.e("$e")
        }
        try {
            // A new Tencent instance is created just to log out, using the same app id as
            // loginByTencent.
            Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", activity.applicationContext).logout(activity.applicationContext)
        } catch (e: Exception) {
            RLog.e("$e")
        }
    }

    // for Google Login
    fun setGoogleLoginResult(task: Task<GoogleSignInAccount>) {
        // getResult throws ApiException when sign-in failed, and since it is not caught here, the
        // caller must handle it and no listener is notified.
        val account = task.getResult(ApiException::class.java)
        RLog.d("Google account info = ${account.email}")
        // The !! assertions throw NullPointerException if the account has no email or id.
        val info = OpenUserInfo(loginType, account.email!!, account.id!!, null, "")
        loginListeners.forEach {
            it.onLoginSuccess(info)
        }
    }

    // for Google Login
    fun loginByGoogle() {
        // The client is rebuilt on every call, so the sign-in intent always reflects the options
        // in initGoogleClient.
        initGoogleClient()
        loginType = LoginType.GOOGLE
        // The result arrives asynchronously through the host's launcher callback, not here.
        googleLauncher.launch(googleSignInClient.signInIntent)
    }

    // for Google Login
    private fun initGoogleClient() {
        // requestEmail asks Google to include the email that setGoogleLoginResult reads.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    // for Facebook Login
    fun loginByFacebook() {
        // The callback is registered before the flow starts, so the result routed through
        // fbCallbackManager finds it.
        initFacebookLoginManager()
        loginType = LoginType.FACEBOOK
        fbLoginManager.logInWithReadPermissions(
            activity,
            listOf(
                "public_profile",
                "email",
                "user_birthday"
            )
        )
    }

    // for Facebook Login
    private fun initFacebookLoginManager() {
        val callback = object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                RLog.d("Facebook login Cancel")
                loginListeners.forEach {
                    // A cancellation is reported to listeners as a failure with a fixed message.
                    it.onLoginFailed("facebook login session was canceled")
                }
            }

            override fun onError(error: FacebookException) {
                RLog.d("Facebook login Error : $error")
                loginListeners.forEach {
                    it.onLoginFailed(error.toString())
                }
            }

            override fun onSuccess(result: LoginResult) {
                RLog.d("Facebook login onSuccess")
                val token = result.accessToken
                RLog.s("Facebook login Success with user id: ${token.userId}")

                // A successful login alone does not notify listeners, because a Graph "me" request
                // first fetches the profile fields and listeners hear only from its asynchronous
                // callback.
                GraphRequest.newMeRequest(token) { jsonObject: JSONObject?, _: GraphResponse? ->
                    if (jsonObject != null) {
                        // KotlinJsonAdapterFactory lets Moshi map the JSON onto the Kotlin class
                        // FBUserData through reflection.
                        val moshi = Moshi.Builder()
                        moshi.add(KotlinJsonAdapterFactory())
                        val adapter = moshi.build().adapter(FBUserData::class.java)
                        val userData = adapter.fromJson(jsonObject.toString())
                        val userInfo = userData?.toUserInfo()
                        // If parsing or toUserInfo yields null, nothing is reported to listeners.
                        if (userInfo != null) {
                            RLog.s("User login info : email = ${userInfo.email}, userId = ${userInfo.userId}, openId=${userInfo.openId}, birthday=${userInfo.birthday}")
                            loginListeners.forEach {
                                it.onLoginSuccess(userInfo)
                            }
                        }
                    } else {
                        // A null response is only logged, and listeners get neither success nor
                        // failure.
                        RLog.e("Get null data from Facebook user info.")
                    }
                }.apply {
                    parameters = Bundle().apply {
                        putString("fields", "id,name,email,ids_for_business,birthday")
                    }
                }.executeAsync()
            }
        }

        // This registers the callback again on each loginByFacebook call.
        fbLoginManager.registerCallback(fbCallbackManager, callback)
    }

    // for Tencent (QQ) Login
    fun loginByTencent() {
        val instance = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", activity.applicationContext)
        Tencent.setIsPermissionGranted(true)
        // The "all" scope is requested, and the result comes back through onTencentResult, which
        // hands it to tencentListener.
        instance.login(activity, "all", tencentListener)
    }

    // for Tencent (QQ) Login
    fun onTencentResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Other request codes are ignored, so the host can pass every activity result here.
        if (requestCode == OpenIDLoginManager.REQUEST_QQ_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener)
        }
    }

    // for Tencent (QQ) Login
    private val tencentListener: IUiListener = object : IUiListener {
        override fun onWarning(code: Int) {
            RLog.e("Tencent(QQ) login onWarning : $code")
        }

        override fun onComplete(res: Any?) {
            // This cast throws ClassCastException if the result is not a JSONObject.
            val jsonObject = res as JSONObject
            RLog.d("Tencent(QQ) login onComplete : $jsonObject")
            // Unlike the other providers, Tencent sets loginType only on completion, not when the
            // flow starts.
            loginType = LoginType.TENCENT_QQ
            // Only the openid key is read, and the email is left empty, while get throws
            // JSONException if openid is missing.
            val info = OpenUserInfo(loginType, "", jsonObject.get("openid").toString(), null, "")
            loginListeners.forEach {
                it.onLoginSuccess(info)
            }
        }

        override fun onError(error: UiError?) {
            // Errors and cancellations are only logged, and listeners are not told.
            RLog.e("Tencent(QQ) login onError : $error")
        }

        override fun onCancel() {
            RLog.e("Tencent(QQ) login onCancel")
        }
    }

    companion object {
        /**
         * onTencentResult compares incoming request codes with this value.
         */
        const val REQUEST_QQ_LOGIN = 11101
    }
}
