/*
 * Sets up app-wide services at process start: logging, Firebase analytics, the app version and the
 * feedback manager. It also starts a background country lookup that sets AppService.isChina and
 * then marks the age check finished. It overrides the feedback hooks to show either the injected
 * FeedbackManager or a FeedbackHubDialog on the stored fragment manager.
 */
package com.teltario.rog.roggamingcenter3

import androidx.fragment.app.FragmentManager
import com.teltario.rog.librogaccore.ui.feedback.FeedbackHubDialog
import com.teltario.rog.librogaccore.util.ext.isNetworkEnabled
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogfirebase.FirebaseManager
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ROGBaseApplication
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackService
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp(ROGBaseApplication::class)
class ROGApplication : Hilt_ROGApplication() {

    /**
     * Hilt injects this field during super.onCreate(), so it is read only after that call.
     */
    @Inject
    lateinit var feedbackManager: FeedbackManager

    @Inject
    lateinit var rogApi: RogApi

    override fun onCreate() {
        super.onCreate()
        // Log file and analytics first, so the first screens' logs and events are kept.
        RLog.init(this)
        FirebaseManager.init()
        FirebaseEventSender.setEventManager(FirebaseManager.eventManager)

        // A null versionName becomes the text "null" here.
        AppService.appVersion =
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName.toString()

        // Without a network, the age check is marked finished without a lookup, and isChina keeps
        // its earlier value.
        applicationScope.launch(Dispatchers.Main) {
            if (!this@ROGApplication.isNetworkEnabled()) {
                AppService.isAgeCheckFinished = true
                return@launch
            }
            rogApi.requestCountry()
            // Locale.ROOT keeps casing independent of the device language. For example, "chn"
            // becomes "CHN" and sets isChina to true.
            val countryCode = rogApi.iSO3Country.uppercase(Locale.ROOT)
            AppService.isChina = countryCode == "CHN"
            // This flag is set last, so isChina is already decided once it reads true.
            AppService.isAgeCheckFinished = true
        }

        // This runs right after launch, usually before the country lookup completes.
        FeedbackService.setFeedbackManager(feedbackManager)
    }

    override fun onShowFeedBackHubBottomNavigation() {
        super.onShowFeedBackHubBottomNavigation()
        feedbackManager.show(supportFragmentManager)
    }

    override fun onShowFeedBackHub() {
        super.onShowFeedBackHub()
        val fm = supportFragmentManager
        // With no fragment manager stored, no dialog is shown.
        if (fm != null) {
            val feedbackHubDialog = FeedbackHubDialog()
            feedbackHubDialog.show(fm, "")
        }
    }

    /**
     * Stores the manager that both feedback hooks above show their UI on.
     */
    override fun setFragmentManager(supportFragmentManager: FragmentManager) {
        this.supportFragmentManager = supportFragmentManager
    }
}
