/*
 * Holds the power mode screen state as LiveData: the current ThrottleGearMode, the drawable for
 * that mode, a loading flag and click events. PowerModeFragment observes tgMode and onClickEvent
 * and feeds changes back through the update methods.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.power

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode
import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode.Type
import com.teltario.rog.roggamingcenter3library.util.Event

import timber.log.Timber

class PowerModeViewModel : ViewModel() {
    private var _tgMode = MutableLiveData<ThrottleGearMode>()
    val tgMode: LiveData<ThrottleGearMode>
        get() = _tgMode

    private var _modePresenterImageId = MutableLiveData<Int>()
    val modePresenterImageId: LiveData<Int>
        get() = _modePresenterImageId

    /**
     * Starts true, so the progress indicator shows until the fragment accepts its first mode
     * update and calls isProgressbarShow(false).
     */
    private var _isInitializing = MutableLiveData<Boolean>(true)
    val isInitializing: LiveData<Boolean>
        get() = _isInitializing

    private var _onClickEvent = MutableLiveData<Event<Type>>()
    val onClickEvent: LiveData<Event<Type>>
        get() = _onClickEvent

    fun updateThrottleGearMode(mode: ThrottleGearMode) {
        _tgMode.postValue(mode)
    }

    fun onClick(type: Type) {
        Timber.d("Onclick $type")
        // Set synchronously with value rather than postValue, so callers must be on the main
        // thread.
        _onClickEvent.value = Event(type)
    }

    fun updateImage(resId: Int) {
        _modePresenterImageId.postValue(resId)
    }

    fun isProgressbarShow(isShow: Boolean) {
        _isInitializing.postValue(isShow)
    }
}
