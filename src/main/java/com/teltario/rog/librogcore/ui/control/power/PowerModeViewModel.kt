/*
 * Holds the state of the power mode screen: the current ThrottleGearMode, the image for it, an
 * initializing flag, and one-off click events that PowerModeFragment turns into commands.
 */
package com.teltario.rog.librogcore.ui.control.power

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode
import com.teltario.rog.librogcore.util.Event
import com.teltario.rog.libroglogger.RLog

class PowerModeViewModel : ViewModel() {

    private val _tgMode = MutableLiveData<ThrottleGearMode>()
    val tgMode: LiveData<ThrottleGearMode> = _tgMode
    private val _modePresenterImageId = MutableLiveData<Int>()
    val modePresenterImageId: LiveData<Int> = _modePresenterImageId

    private val _isInitializing = MutableLiveData(true)
    val isInitializing: LiveData<Boolean> = _isInitializing

    private val _onClickEvent = MutableLiveData<Event<ThrottleGearMode.Type>>()
    val onClickEvent: LiveData<Event<ThrottleGearMode.Type>> = _onClickEvent

    fun updateThrottleGearMode(mode: ThrottleGearMode) {
        _tgMode.postValue(mode)
    }

    /**
     * Changes the mode of the held ThrottleGearMode in place and posts the same object again. With
     * no mode held yet, only the click event is emitted. The event is set with setValue, so this
     * must run on the main thread.
     */
    fun onClick(type: ThrottleGearMode.Type) {
        RLog.d("Onclick $type")
        _tgMode.value?.apply {
            mode = type
        }?.run {
            _tgMode.postValue(this)
        }
        _onClickEvent.value = Event(type)
    }

    fun updateImage(resId: Int) {
        _modePresenterImageId.postValue(resId)
    }

    fun isProgressbarShow(isShow: Boolean) {
        _isInitializing.postValue(isShow)
    }
}
