/*
 * Backs the feedback form screen: it holds the form's fields as LiveData, checks them, and uploads
 * a finished record with the current log file through RogApi. The UI calls the click and setter
 * methods and observes the one-shot Event values that each click posts. A send needs the data
 * claim to be checked and a valid email. The record's category text is built from the two category
 * indexes. The time of the privacy-policy acceptance is kept in ppInfo and sent with the record.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.os.Build
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.Event
import com.teltario.rog.libroglogger.RLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class FeedbackHubViewModel @Inject constructor(
    private val rogApi: RogApi
) : ViewModel() {
    /**
     * Set only in onPPDialogBtnClicked when the policy is accepted, then sent as the last field of
     * the record.
     */
    private var ppInfo: String? = null

    /**
     * Each click posts a new Event, so observers can tell a fresh click from a value that is
     * delivered again.
     */
    private val _onCloseClickedEvent = MutableLiveData<Event<Boolean>>()
    val onCloseClickedEvent: LiveData<Event<Boolean>>
        get() = _onCloseClickedEvent

    private val _onSendClickedEvent = MutableLiveData<Event<Boolean>>()
    val onSendClickedEvent: LiveData<Event<Boolean>>
        get() = _onSendClickedEvent

    private val _onDataClaimClickedEvent = MutableLiveData<Event<Boolean>>()
    val onDataClaimClickedEvent: LiveData<Event<Boolean>>
        get() = _onDataClaimClickedEvent

    private val _onPPDialogBtnClickedEvent = MutableLiveData<Event<Boolean>>()
    val onPPDialogBtnClickedEvent: LiveData<Event<Boolean>>
        get() = _onPPDialogBtnClickedEvent

    /**
     * Index 0 means nothing has been chosen yet, and checkCommentFinished rejects a main index of
     * 0.
     */
    private val _mainCategoryIdx = MutableLiveData(0)
    val mainCategoryIdx: LiveData<Int>
        get() = _mainCategoryIdx

    private val _subCategoryIdx = MutableLiveData(0)
    val subCategoryIdx: LiveData<Int>
        get() = _subCategoryIdx

    private val _detailCharCount = MutableLiveData(0)
    val detailCharCount: LiveData<Int>
        get() = _detailCharCount

    /**
     * Starts at Const.MAX_CHAR_COUNT, and nothing here changes it.
     */
    private val _maxDetailCharCount = MutableLiveData(Const.MAX_CHAR_COUNT)
    val maxDetailCharCount: LiveData<Int>
        get() = _maxDetailCharCount

    /**
     * These holders can be written from outside as well as through the setters below. The !! reads
     * elsewhere assume they never hold null.
     */
    var subMenuList: MutableLiveData<Array<String>> = MutableLiveData(arrayOf(""))
    var email: MutableLiveData<String> = MutableLiveData("")
    var modelName: MutableLiveData<String> = MutableLiveData("")
    var detailContent: MutableLiveData<String> = MutableLiveData("")

    var isDataClaimChecked: MutableLiveData<Boolean> = MutableLiveData(false)
    var isAgeClaimChecked: MutableLiveData<Boolean> = MutableLiveData(false)
    var isSendValid: MutableLiveData<Boolean> = MutableLiveData(false)

    val isEmailValid = MutableLiveData(false)
    val isMainCategorySelectedValid = MutableLiveData(true)
    val isSubCategorySelectedValid = MutableLiveData(true)
    val isLoading = MutableLiveData(false)

    /**
     * Starts at 20 and is replaced by the API's value in onDataClaimClicked. A negative value
     * lifts the age-box requirement in onPPDialogBtnClicked.
     */
    val ageRestrict = MutableLiveData(20)

    fun onCloseClick() {
        _onCloseClickedEvent.postValue(Event(true))
    }

    fun onSendClick() {
        if (isDataClaimChecked.value == false) {
            return
        }

        isLoading.postValue(true)

        // isEmailFormat also posts isEmailValid. An empty email passes this check.
        if (isEmailFormat()) {
            viewModelScope.launch {
                // Built from the holders' current values, and each !! throws if its holder was set
                // to null.
                val fbk = FeedbackRecordBody(
                    email.value!!,
                    parsingCategory(),
                    detailContent.value!!,
                    modelName.value!!,
                    "Android",
                    Build.VERSION.SDK_INT.toString(),
                    rogApi.country,
                    AppService.appVersion,
                    AppService.uwpVersion,
                    ppInfo.toString()
                )

                RLog.s("fbk : $fbk")

                // With no log file the upload is skipped and result stays null. The version is
                // then not kept and the send event does not fire.
                val result: Boolean? = RLog.getLogFile()?.let { logFile ->
                    RLog.s("log file : ${logFile.absoluteFile}")
                    rogApi.sendFeedbackHubRecord(fbk, logFile)
                }

                RLog.d("Upload log successfully : $result")

                // This runs only when the upload reported success.
                if (result == true) {
                    FeedbackManager.keepCommentVersion(AppService.appVersion)

                    _onSendClickedEvent.postValue(Event(true))
                }
                isLoading.postValue(false)
            }
        }

    }

    fun onPPDialogBtnClicked(isAccepted: Boolean) {
        if (isAccepted) {
            // The pattern gives date and 24-hour time, formatted in the device's default locale.
            val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            ppInfo = today
        }

        // The event carries true only if the user accepted and either ticked the age box or the
        // restriction age is below zero.
        _onPPDialogBtnClickedEvent.postValue(
            Event(isAccepted and (isAgeClaimChecked.value!! || ageRestrict.value!! < 0))
        )
    }

    fun onDataClaimClicked() {
        // Nothing happens when the box is unchecked, so unchecking posts no event.
        if (isDataClaimChecked.value!!) {
            viewModelScope.launch {
                isLoading.postValue(true)
                // The country is requested first, and the restriction age is read after it, in the
                // same coroutine.
                rogApi.requestCountry()
                ageRestrict.postValue(rogApi.getRestrictAge())
                isLoading.postValue(false)

                _onDataClaimClickedEvent.postValue(Event(isDataClaimChecked.value!!))
            }
        }
    }

    /**
     * postValue applies the value on the main thread later, so a read of .value right after this
     * may still see the old one.
     */
    fun setModelName(value: String) {
        modelName.postValue(value)
    }

    fun setSubMenuList(array: Array<String>) {
        subMenuList.postValue(array)
    }

    fun setMainCategoryIdx(value: Int) {
        _mainCategoryIdx.postValue(value)
    }

    fun setSubCategoryIdx(value: Int) {
        _subCategoryIdx.postValue(value)
    }

    /**
     * Sending is valid only with a non-empty, well-formed email, a main index other than 0, a
     * sub-category that fits it, a model name, and the data claim checked.
     */
    fun checkCommentFinished() {
        isSendValid.postValue(
            (email.value!!.isNotEmpty() && isEmailFormat() &&
                    _mainCategoryIdx.value != 0 && checkSubCategoryValid() &&
                    modelName.value!!.isNotEmpty() && isDataClaimChecked.value!!)
        )
    }

    fun updateDetailCharCount() {
        _detailCharCount.postValue(detailContent.value!!.length)
    }

    private fun isEmailFormat() : Boolean {
        // An empty address counts as a match here. checkCommentFinished separately requires a
        // non-empty email.
        val isMatched: Boolean = Patterns.EMAIL_ADDRESS.matcher(email.value!!).matches() || email.value!!.isEmpty()
        isEmailValid.postValue(isMatched)
        return isMatched
    }

    private fun checkSubCategoryValid() : Boolean {
        // Main indexes 0 to 4 need a sub index other than 0, indexes 5 and 6 need none, and any
        // other index fails.
        return when (_mainCategoryIdx.value) {
            0 -> {
                _subCategoryIdx.value != 0
            }
            1 -> {
                _subCategoryIdx.value != 0
            }
            2 -> {
                _subCategoryIdx.value != 0
            }
            3 -> {
                _subCategoryIdx.value != 0
            }
            4 -> {
                _subCategoryIdx.value != 0
            }
            5 -> {
                true
            }
            6 -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun parsingCategory() : String {
        val main = _mainCategoryIdx.value!!.toString()
        val sub = _subCategoryIdx.value!!.toString()

        // For main 2 and sub 3 this gives "#12003". Main 5 or 6 ignores the sub index, so main 5
        // gives "#15000". Index 0 or any unlisted index gives an empty string.
        return when (_mainCategoryIdx.value) {
            1 -> {
                "#1${main}00$sub"
            }
            2 -> {
                "#1${main}00$sub"
            }
            3 -> {
                "#1${main}00$sub"
            }
            4 -> {
                "#1${main}00$sub"
            }
            5 -> {
                "#1${main}000"
            }
            6 -> {
                "#1${main}000"
            }
            else -> {
                ""
            }
        }
    }
}
