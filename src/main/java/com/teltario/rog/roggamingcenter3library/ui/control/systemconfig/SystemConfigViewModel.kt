/*
 * Holds the PC's current key state and turns toggle clicks into click events. keyStatusChanged
 * posts state that arrives from the fragment. onClick flips one flag on the held PcKey in place,
 * reposts the same object so observers redraw, and emits the key type with its new state for the
 * fragment to send as a command. postValue delivers to the main thread later, while the click
 * event is set at once. So the click observer can run before the pcKey observers see the flipped
 * flag.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.systemconfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey
import com.teltario.rog.roggamingcenter3library.util.Event
import timber.log.Timber

class SystemConfigViewModel : ViewModel() {
    /**
     * onClick mutates the held PcKey in place rather than replacing it; only keyStatusChanged
     * swaps in a new object.
     */
    private val _pcKey = MutableLiveData<PcKey>()
    val pcKey : LiveData<PcKey>
        get() = _pcKey

    private val _pcKeyClickEvent = MutableLiveData<Event<Pair<PcKey.Type, Boolean>>>()
    val pcKeyClickEvent : LiveData<Event<Pair<PcKey.Type, Boolean>>>
        get() = _pcKeyClickEvent

    fun keyStatusChanged(pcKey : PcKey) {
        Timber.d("onKeyStatusChanged = $pcKey")
        // postValue makes this callable from any thread; the value reaches observers on a later
        // main-thread pass.
        this._pcKey.postValue(pcKey)
    }

    fun onClick(type: PcKey.Type) {
        Timber.d("On PcKey clicked : $type")

        // Reported as enabled when the type has no toggle below
        var newStatus = true
        // Worked example: with amplifier false, clicking Amplifier sets newStatus to true, writes
        // true into the held PcKey, reposts it and emits (Amplifier, true).
        when (type) {
            PcKey.Type.Amplifier -> {
                // Ignored when no key state has arrived yet, so a click before the first
                // keyStatusChanged sends no command.
                val amplifier = _pcKey.value?.amplifier ?: return
                newStatus = !amplifier
                _pcKey.value?.amplifier = newStatus
                // Reposting the same object is what notifies observers, since changing a field by
                // itself does not trigger LiveData.
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.ACkey -> {
                val acKey = _pcKey.value?.acKey ?: return
                newStatus = !acKey
                _pcKey.value?.acKey = newStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.Win -> {
                val win = _pcKey.value?.win ?: return
                newStatus = !win
                _pcKey.value?.win = newStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.Rog -> {
                val rog = _pcKey.value?.rog ?: return
                newStatus = !rog
                _pcKey.value?.rog = newStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.TouchPad -> {
                val touchPad = _pcKey.value?.touchPad ?: return
                newStatus = !touchPad
                _pcKey.value?.touchPad = newStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.OdControl -> {
                val odControl = _pcKey.value?.odControl ?: return
                newStatus = !odControl
                _pcKey.value?.odControl = newStatus
                _pcKey.postValue(_pcKey.value)
            }
            else -> {}
        }

        // Set directly with setValue, so onClick must be called on the main thread.
        _pcKeyClickEvent.value = Event(type to newStatus)
    }
}
