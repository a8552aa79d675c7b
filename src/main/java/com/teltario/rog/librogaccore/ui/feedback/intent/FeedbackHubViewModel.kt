/*
 * Holds the state of a feedback form and submits it together with a log file. The UI pushes each
 * field through the on...Changed setters, which write into flows, and sendFeedback later reads
 * those flows, builds a record body and uploads it with the file from RLog. Progress and outcome
 * are reported through uiState, which moves to Loading and then to SendSuccess or NetworkError,
 * while checkNetworkStatus can reset it to Normal or force NetworkError. The restrict age fetched
 * at start-up goes into the claim record stored by onDataClaimAgreed, and that record's date time
 * is sent with each feedback.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent

import android.content.Context
import android.os.Build
import android.util.Log
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.datastore.pojo.PPClaimData
import com.teltario.rog.librogaccore.ui.feedback.data.FeedbackHubOptions
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.service.AppService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * All three dependencies are nullable; onDataClaimAgreed throws if userPref is present but rogApi
 * is null, and sendFeedback throws unless both userPref and rogApi are present.
 */
@HiltViewModel
class FeedbackHubViewModel @Inject constructor(
    private val rogApi: RogApi?,
    private val userPref: UserPreferences?,
    private val feedbackManager: FeedbackManager?
) : ViewModel() {

    private val _uiState: MutableStateFlow<FeedbackHubState> =
        MutableStateFlow(FeedbackHubState.Normal)
    val uiState :StateFlow<FeedbackHubState> =_uiState.asStateFlow()

    /**
     * Integer.MIN_VALUE marks an age not fetched yet; a claim saved before the init fetch finishes
     * stores this value.
     */
    val ageRestrict = MutableStateFlow(Integer.MIN_VALUE)
    /**
     * Holds -1 until the first email edit, then 1 for a valid or empty address and 0 otherwise, as
     * computed by isEmailFormat.
     */
    val isEmailValid = MutableStateFlow(-1)
    var detailContent = MutableStateFlow("")
    val feedbackHubOption = MutableStateFlow(FeedbackHubOptions.Others)
    /**
     * Zero-based index inside the current main option; parsingCategory adds one before formatting
     * it.
     */
    private var subCategory = MutableStateFlow(0)
    private var email = MutableStateFlow("")
    private var deviceName = MutableStateFlow("")

    /**
     * Runs once per ViewModel; without rogApi the age stays at Integer.MIN_VALUE.
     */
    init {
        viewModelScope.launch {
            rogApi?.let {
                val restrictAge = it.getRestrictAge()
                ageRestrict.value = restrictAge
            }
        }
    }

    /**
     * An available network resets any other state, Loading and SendSuccess included, to Normal; a
     * lost network always ends in NetworkError.
     */
    fun checkNetworkStatus(isNetworkAvailable : Boolean) {
        if(isNetworkAvailable){
            if(_uiState.value != FeedbackHubState.Normal){
                _uiState.value = FeedbackHubState.Normal
            }
        }else{
            if(_uiState.value == FeedbackHubState.NetworkError){
                _uiState.value = FeedbackHubState.Normal
            }
            _uiState.value = FeedbackHubState.NetworkError
        }
    }
    fun onEmailChanged(email: String) {
        Log.d(toString(), "onEmailChanged changed $email")
        this.email.value = email
        isEmailValid.value = isEmailFormat()
    }

    fun onDeviceNameChanged(deviceName: String) {
        Log.d(toString(), "onDeviceNameChanged changed $deviceName")
        this.deviceName.value = deviceName
    }

    fun onDetailChanged(detailContent: String) {
        Log.d(toString(), "onDescriptionChanged changed $detailContent")
        this.detailContent.value = detailContent
    }

    /**
     * Resets the sub index so that an index chosen under the previous main option is not carried
     * over to the new one.
     */
    fun onMainOptionChanged(option: FeedbackHubOptions) {
        feedbackHubOption.value = option
        subCategory.value = 0
    }

    fun onSubOptionChanged(optionIdx: Int) {
        subCategory.value = optionIdx
    }


    /**
     * Stores the current date time, the API country and the age known at this moment; sendFeedback
     * reads back only the date time.
     */
    fun onDataClaimAgreed() {
        viewModelScope.launch {
            userPref?.let {
                val data = PPClaimData(
                    Util.getDateTime(),
                    rogApi!!.country,
                    ageRestrict.value
                )
                it.setPPClaimInFeedbackHub(data)
            }
        }
    }

    /**
     * Loading is set before any suspending call; a missing log file or a false upload result both
     * end in NetworkError.
     */
    fun sendFeedback() {
        viewModelScope.launch {
            _uiState.value = FeedbackHubState.Loading

            // With no stored claim, the record carries an empty date time string.
            val pPClaimData = userPref!!.getPPClaimInFeedbackHub()
            val feedbackRecordBody = FeedbackRecordBody(
                email.value,
                parsingCategory(),
                detailContent.value,
                deviceName.value,
                "Android",
                Build.VERSION.SDK_INT.toString(),
                rogApi!!.country,
                AppService.appVersion,
                AppService.uwpVersion,
                pPClaimData?.dateTime ?: ""
            )
            RLog.s("fbk : $feedbackRecordBody")

            // Without a log file nothing is uploaded and the result stays null
            val result: Boolean? = RLog.getLogFile()?.let {
                RLog.s("log file : ${it.absoluteFile}")
                rogApi?.sendFeedbackHubRecord(
                    feedbackRecordBody,
                    it
                )
            }
            RLog.d("Upload log successfully : $result")

            // Only a true result records the app version with feedbackManager, so a failed send
            // leaves it unchanged.
            result?.also {
                if (it) {
                    _uiState.value = FeedbackHubState.SendSuccess
                    feedbackManager?.setCommentVersion(AppService.appVersion)
                } else {
                    _uiState.value = FeedbackHubState.NetworkError
                }
            } ?: run {
                _uiState.value = FeedbackHubState.NetworkError
            }

        }
    }

    private fun isEmailFormat(): Int {
        return (if (Patterns.EMAIL_ADDRESS.matcher(email.value).matches()) 1 else 0) or (if (email.value.length == 0) 1 else 0)
    }

    private fun parsingCategory(): String {
        val main = (feedbackHubOption.value.order + 1)
        val sub = subCategory.value + 1
        RLog.d("feedbackHubOption.value = ${feedbackHubOption.value}, subCategory.value = ${subCategory.value}")
        // Orders 1 to 4 append the sub code and 5 and 6 append "000". For example, order 2 with
        // sub index 1 gives main 3 and sub 2, so "#13002", and order 5 gives "#16000". Order 0 or
        // above 6 yields an empty string. A sub index of 9 or more lengthens the code, as
        // "#120010" for order 1 with index 9.
        return when (feedbackHubOption.value.order) {
            1 -> "#1$main" + "00${sub}"
            2 -> "#1$main" + "00${sub}"
            3 -> "#1$main" + "00${sub}"
            4 -> "#1$main" + "00${sub}"
            5 -> "#1$main" + "000"
            6 -> "#1$main" + "000"
            else -> ""
        }
    }

    private suspend fun getAgeAsync(): Deferred<Int> = viewModelScope.async {
        withContext(Dispatchers.Default) {
            rogApi!!.getRestrictAge()
        }
    }

    /**
     * Copies the logs only when the typed email equals this exact string; any other input does
     * nothing.
     */
    fun generateDebugLog(context: Context){
        if (email.value == "acdebugtool#rog.dev") {
            Util.copyLogToDocument(context)
        }
    }
}
