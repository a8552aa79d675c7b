/*
 * Turns the connection screen's two button clicks into Event-wrapped codes on LiveData, which
 * ConnectionFragment observes and maps to its QR and cusId paths.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.roggamingcenter3library.util.Event

class ConnectionViewModel: ViewModel() {
    companion object {
        const val EVENT_QRCODE = 0
        const val EVENT_ROGID = 1
    }

    /**
     * Only this class writes it; callers get the read-only view.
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
