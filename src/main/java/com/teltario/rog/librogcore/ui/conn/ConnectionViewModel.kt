/*
 * Turns the connection screen's two button clicks into one-shot events that ConnectionFragment
 * observes.
 */
package com.teltario.rog.librogcore.ui.conn

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogcore.util.Event

class ConnectionViewModel : ViewModel() {
    companion object {
        const val EVENT_QRCODE = 0
        const val EVENT_ROGID = 1
    }

    /**
     * Each click sets a new Event, so repeating the same choice still delivers a fresh value.
     * Outside code only sees the read-only LiveData.
     */
    private val _onConnectionEvent = MutableLiveData<Event<Int>>()
    val onConnectionEvent: LiveData<Event<Int>> = _onConnectionEvent


    fun onQRCodeClicked() {
        _onConnectionEvent.value = Event(EVENT_QRCODE)
    }

    fun onROGIDClicked() {
        _onConnectionEvent.value = Event(EVENT_ROGID)
    }
}
