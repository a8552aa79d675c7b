/*
 * Hilt injects the preferences, the API and the feedback manager. Creation starts the usage clock
 * and loads the stored theme and policy state, and each resume prepares feedback with this
 * activity's fragment manager. All sign-ins go through one OpenIDLoginManager: Google results
 * return through googleLauncher, Facebook and QQ results through onActivityResult, and the manager
 * reports outcomes to LoginService.
 */
package com.teltario.rog.librogaccore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.login.OpenIDLoginManager
import com.teltario.rog.libroguicore.ROGBaseApplication
import com.teltario.rog.libroguicore.ROGBaseComposeActivity
import com.teltario.rog.libroguicore.service.AppService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Base of the app's Compose activities: applies the stored theme and privacy-policy state, starts
 * the feedback usage clock and runs the open-ID sign-ins (Google, Facebook, QQ) for the account
 * screens.
 */
@AndroidEntryPoint(ROGBaseComposeActivity::class)
open class ROGComposeActivity : Hilt_ROGComposeActivity() {
    @Inject
    lateinit var userPref: UserPreferences

    @Inject
    lateinit var rogApi: RogApi

    @Inject
    lateinit var feedbackManager: FeedbackManager

    // Made on the first sign-in call: the sign-in SDKs are set up only when the account screens use
    // them.
    private val openIDLoginManager: OpenIDLoginManager by lazy {
        // googleLauncher is declared further down but is already set when this runs, because the
        // lazy block runs only on the first sign-in call, after construction.
        OpenIDLoginManager(this, googleLauncher).also { it.addLoginListener(LoginService) }
    }

    // Registered as a property initializer: launchers must be registered before STARTED.
    private val googleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled or failed Google sign-in returns without RESULT_OK, and the manager
                // is not told about it.
                openIDLoginManager.setGoogleLoginResult(GoogleSignIn.getSignedInAccountFromIntent(result.data))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The injected fields are usable only after super.onCreate, where Hilt fills them in.
        super.onCreate(savedInstanceState)
        feedbackManager.setUsageTimeStart()
        // A theme change reported through AppService reloads the stored state the same way as at
        // creation.
        AppService.setThemeChangedListener { loadUserState() }
        loadUserState()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the feedback manager always holds the fragment manager of the
        // activity now in front.
        feedbackManager.prepare(supportFragmentManager)
    }

    /**
     * The stored theme becomes the app's night mode; the privacy policy is shown at launch until
     * it has been accepted.
     */
    private fun loadUserState() {
        // The coroutine is tied to this activity's lifecycle. refreshUIMode runs only after both
        // stored values have been read and set.
        lifecycleScope.launch {
            AppService.currentTheme = userPref.getTheme()
            // Only a missing claim counts as not accepted; any stored claim turns the launch
            // prompt off.
            AppService.isPPNeedToShowAtLaunch = userPref.getPPClaimInSettings() == null
            (application as ROGBaseApplication).refreshUIMode()
        }
    }

    fun loginByOpenId(loginType: LoginType) {
        // Any other login type does nothing here.
        when (loginType) {
            LoginType.FACEBOOK -> openIDLoginManager.loginByFacebook()
            LoginType.GOOGLE -> openIDLoginManager.loginByGoogle()
            LoginType.TENCENT_QQ -> openIDLoginManager.loginByTencent()
            else -> {}
        }
    }

    fun logout() {
        openIDLoginManager.logout()
    }

    // Facebook and QQ deliver their sign-in results here.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A QQ result without data is dropped. Every other request code goes to Facebook's
        // callback manager.
        if (requestCode == OpenIDLoginManager.REQUEST_QQ_LOGIN) {
            data?.let { openIDLoginManager.onTencentResult(requestCode, resultCode, it) }
        } else {
            openIDLoginManager.fbCallbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
}
