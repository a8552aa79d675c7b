/*
 * Backs the feedback screen. Two-way bound fields hold the email, the comment text and three
 * problem checkboxes, and click handlers post one-off events that fragments observe.
 * isCommentFinished recomputes whether sending is allowed. onSendClick uploads on the IO
 * dispatcher, toggling isLoading around the call. Only when the server accepts the feedback does
 * it store the comment version, refresh the API's UUID and post the send event.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.util.Event
import com.teltario.rog.libroglogger.RLog
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class FeedbackViewModel @Inject constructor(private val rogApi: RogApi) : ViewModel() {
    private val _onLikeClickedEvent = MutableLiveData<Event<Boolean>>()
    private val _onRateClickedEvent = MutableLiveData<Event<Boolean>>()
    private val _onSendClickedEvent = MutableLiveData<Event<Boolean>>()
    private val _isSendValid = MutableLiveData(false)

    val onLikeClickedEvent: LiveData<Event<Boolean>> = _onLikeClickedEvent
    val onRateClickedEvent: LiveData<Event<Boolean>> = _onRateClickedEvent
    val onSendClickedEvent: LiveData<Event<Boolean>> = _onSendClickedEvent
    val isSendValid: LiveData<Boolean> = _isSendValid

    /**
     * These fields start with non-null values because later code reads them with !!.
     */
    val email = MutableLiveData("")
    val commentContent = MutableLiveData("")

    val isUnstableConnection = MutableLiveData(false)
    val isAppCrashed = MutableLiveData(false)
    val isDeviceNotRecognized = MutableLiveData(false)

    val isEmailValid = MutableLiveData(false)
    val isLoading = MutableLiveData(false)

    fun onCloseClick() {
        FeedbackManager.dismiss()
        FeedbackManager.resetRemoteControlAndUsageRecord()
    }

    /**
     * The button type travels as the event payload, so a single event stream serves both the like
     * and the dislike buttons.
     */
    fun onLikeClick(isLikeBtn: Boolean) = _onLikeClickedEvent.postValue(Event(isLikeBtn))
    fun onRateClick() = _onRateClickedEvent.postValue(Event(true))

    fun onSendClick() {
        // This is set before the coroutine starts so progress shows at once, and each exit path of
        // the coroutine posts false again; postValue is used because those later updates run off
        // the main thread.
        isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val uuid = FeedbackManager.getUUID()
            val appVersion = AppService.appVersion
            val uwpVersion = AppService.uwpVersion
            val tCommentList = getTCommentList()

            val success = rogApi.sendFeedback(appVersion, uwpVersion, tCommentList, commentContent.value!!, email.value!!, uuid)

            // On failure nothing is stored and no send event is posted, so the user stays on the
            // screen and can try again.
            if (!success) {
                RLog.e("Cannot send feedback to server.")
                isLoading.postValue(false)
                return@launch
            }

            //Keep the app version the feedback was sent for.
            FeedbackManager.keepCommentVersion(AppService.appVersion)

            // This hands the API the same UUID string that was sent with the feedback, parsed into
            // a UUID object.
            rogApi.setUUID(UUID.fromString(FeedbackManager.getUUID()))
            rogApi.checkFeedbackApi()

            _onSendClickedEvent.postValue(Event(true))
            isLoading.postValue(false)
        }
    }

    fun isCommentFinished() {
        // For example, a well-formed email with only app-crashed ticked gives true, the same email
        // with no box ticked gives false, and an empty email gives false even though isEmailFormat
        // accepts it. The eager `and` means isEmailFormat always runs, so isEmailValid is
        // refreshed on every check.
        _isSendValid.postValue(
            (email.value!!.isNotEmpty()) and isEmailFormat() and
                    (isUnstableConnection.value!! || isAppCrashed.value!! ||
                            isDeviceNotRecognized.value!!)
        )
    }

    //Check if the email is in correct format. Also treat empty string as correct
    private fun isEmailFormat(): Boolean {
        val result = Patterns.EMAIL_ADDRESS.matcher(email.value!!).matches() or (email.value!!.isEmpty())
        isEmailValid.postValue(result)
        return result
    }

    //Codes of the selected problem categories sent with the feedback
    private fun getTCommentList(): List<Int> {
        // The codes follow checkbox order: with unstable connection and device-not-recognized
        // ticked the result is [1, 3], and with none ticked it is empty.
        val list =  mutableListOf<Int>()
        if (isUnstableConnection.value!!) list.add(1)
        if (isAppCrashed.value!!) list.add(2)
        if (isDeviceNotRecognized.value!!) list.add(3)
        return list.toList()
    }
}
