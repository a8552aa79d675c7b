/*
 * Holds the state of the feedback bottom sheets and turns their button clicks into events that the
 * fragments observe. The public email, comment and three problem flags are read by
 * isCommentFinished to decide whether sending is allowed, and by onSendClick to build the request.
 * Sending runs on the IO dispatcher: submit the feedback, record the app version, query the
 * feedback API, then signal completion. All updates use postValue, so they can be issued from that
 * background coroutine.
 */
package com.teltario.rog.roggamingcenter3library.ui.feedback

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.roggamingcenter3library.api.ApiManager
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.util.Event
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class FeedbackViewModel : ViewModel() {
    private val _onLikeClickedEvent = MutableLiveData<Event<Boolean>>()
    val onLikeClickedEvent: LiveData<Event<Boolean>> = _onLikeClickedEvent

    private val _onRateClickedEvent = MutableLiveData<Event<Boolean>>()
    val onRateClickedEvent: LiveData<Event<Boolean>> = _onRateClickedEvent

    private val _onSendClickedEvent = MutableLiveData<Event<Boolean>>()
    val onSendClickedEvent: LiveData<Event<Boolean>> = _onSendClickedEvent

    private val _isSendValid = MutableLiveData(false)
    val isSendValid: LiveData<Boolean> = _isSendValid

    /**
     * Both start as empty strings because later code reads them with !!, and setting either to
     * null would throw in isCommentFinished or onSendClick.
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
    }

    fun onLikeClick(isLikeBtn: Boolean) {
        _onLikeClickedEvent.postValue(Event(isLikeBtn))
    }

    fun onRateClick() {
        _onRateClickedEvent.postValue(Event(true))
    }

    fun onSendClick() {
        // isLoading is set before the coroutine starts and cleared on both the failure return and
        // after the final post.
        isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val uuid = FeedbackManager.getUUID()
            // A false result ends the coroutine early, so no version is kept and no send event is
            // posted.
            ApiManager.sendFeedback(getTCommentList(), commentContent.value!!, email.value!!, uuid).let {
                if (!it) {
                    Timber.e("Cannot send feedback to server.")
                    isLoading.postValue(false)
                    return@launch
                }
            }
            FeedbackManager.keepCommentVersion(AppService.getAppVersion())
            val uuid2 = FeedbackManager.getUUID()
            ApiManager.checkFeedbackApi(uuid2).let {
                _onSendClickedEvent.postValue(Event(true))
                isLoading.postValue(false)
            }
        }
    }

    fun isCommentFinished() {
        _isSendValid.postValue(
            (email.value!!.isNotEmpty() and isEmailFormat())
                    and (isUnstableConnection.value!! || isAppCrashed.value!! || isDeviceNotRecognized.value!!)
        )
    }

    private fun isEmailFormat(): Boolean {
        val emailFormat = Patterns.EMAIL_ADDRESS
        return (emailFormat.matcher(email.value!!).matches() or email.value!!.isEmpty()).apply {
            isEmailValid.postValue(this)
        }
    }

    /**
     * Maps the set flags, in fixed order, to codes 1 to 3. For example, unstable connection plus
     * device not recognized gives [1, 3], and no flags gives an empty list.
     */
    private fun getTCommentList(): List<Int> {
        return mutableListOf<Int>().apply {
            if (isUnstableConnection.value!!) this.add(1)
            if (isAppCrashed.value!!) this.add(2)
            if (isDeviceNotRecognized.value!!) this.add(3)
        }.toList()
    }
}
