/*
 * Holds UI state for a login screen with a web view: the region choice, progress text and
 * visibility, web view visibility, and cancel and refresh events wrapped in Event. The mutable
 * fields are private and exposed as read-only LiveData, except isLoading, which is public and
 * mutable. Some setters use postValue, which works from any thread; the others assign value, which
 * must be done on the main thread.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.rogid

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.roggamingcenter3library.util.Event

class ROGIDLoginViewModel : ViewModel() {

    private val _progressStatus = MutableLiveData("")
    private val _isGlobalState = MutableLiveData(true)
    private val _isProgressVisible = MutableLiveData(true)
    private val _isWebViewVisible = MutableLiveData(true)
    private val _onCancelClickedEvent = MutableLiveData<Event<Boolean>>()
    private val _refreshEvent = MutableLiveData<Event<Boolean>>()

    var isGlobalState: LiveData<Boolean> = _isGlobalState
    var isProgressVisible: LiveData<Boolean> = _isProgressVisible
    var progressStatus: LiveData<String> = _progressStatus
    var isWebViewVisible: LiveData<Boolean> = _isWebViewVisible
    var onCancelClickedEvent: LiveData<Event<Boolean>> = _onCancelClickedEvent
    var isLoading = MutableLiveData(false)
    var refreshEvent: LiveData<Event<Boolean>> = _refreshEvent

    /**
     * Only a real change of region is posted, and it also shows progress again; passing the
     * current value does nothing.
     */
    fun onRegionSwitch(value: Boolean) {
        if (_isGlobalState.value != value) {
            _isGlobalState.postValue(value)
            _isProgressVisible.postValue(true)
        }
    }

    /**
     * Progress and the web view are kept opposite, so while the page loads the web view is hidden.
     */
    fun isWebViewLoading(isShow: Boolean) {
        _isProgressVisible.postValue(isShow)
        isLoading.postValue(isShow)
        _isWebViewVisible.postValue(!isShow)
    }

    fun onRefresh() {
        // Assigned through value, so this must be called on the main thread.
        _refreshEvent.value = Event(true)
    }

    fun setProgressStatusText(string: String) {
        _progressStatus.value = string
    }

    fun redirectToChinaService() {
        _isGlobalState.postValue(false)
    }

    fun onCancelClicked() {
        _onCancelClickedEvent.value = Event(true)
    }

}
