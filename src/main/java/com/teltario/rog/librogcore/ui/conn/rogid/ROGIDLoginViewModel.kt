/*
 * Holds UI state for a login screen with a web view: the progress text, the region flag, progress
 * and web view visibility, and Event-wrapped cancel and refresh clicks. Public LiveData views
 * expose the private mutable fields.
 */
package com.teltario.rog.librogcore.ui.conn.rogid

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogcore.util.Event

class ROGIDLoginViewModel : ViewModel() {

    private val _progressStatus = MutableLiveData("")
    var progressStatus: LiveData<String> = _progressStatus

    private val _isGlobalState = MutableLiveData(true)
    var isGlobalState: LiveData<Boolean> = _isGlobalState

    private val _isProgressVisible = MutableLiveData(true)
    var isProgressVisible: LiveData<Boolean> = _isProgressVisible

    private val _isWebViewVisible = MutableLiveData(true)
    var isWebViewVisible: LiveData<Boolean> = _isWebViewVisible

    private val _onCancelClickedEvent = MutableLiveData<Event<Boolean>>()
    var onCancelClickedEvent: LiveData<Event<Boolean>> = _onCancelClickedEvent

    var isLoading = MutableLiveData(false)

    fun onRegionSwitch(value: Boolean) {
        // The check reads the current value, so posted but not yet applied changes are not seen.
        // Switching region also shows the progress indicator again.
        if (_isGlobalState.value != value) {
            _isGlobalState.postValue(value)
            _isProgressVisible.postValue(true)
        }
    }

    fun isWebViewLoading(isShow: Boolean) {
        // The progress indicator and isLoading follow isShow, while the web view takes the
        // opposite value, so isShow true hides it.
        _isProgressVisible.postValue(isShow)
        isLoading.postValue(isShow)
        _isWebViewVisible.postValue(!isShow)
    }

    fun onRefresh() {
        // setValue must be called on the main thread, unlike the postValue-based setters.
        _refreshEvent.value = Event(true)
    }

    private val _refreshEvent = MutableLiveData<Event<Boolean>>()

    var refreshEvent: LiveData<Event<Boolean>> = _refreshEvent

    fun setProgressStatusText(string: String) {
        _progressStatus.value = string
    }

    fun redirectToChinaService() {
        // Unlike onRegionSwitch, this does not show the progress indicator again.
        _isGlobalState.postValue(false)
    }

    fun onCancelClicked() {
        _onCancelClickedEvent.value = Event(true)
    }
}
