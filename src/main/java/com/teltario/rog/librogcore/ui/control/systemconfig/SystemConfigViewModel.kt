/*
 * Holds the key toggle state and turns clicks into toggle requests. onClick flips one flag of the
 * current PcKey in place and reposts it. It then emits a click event with the key type and its new
 * status, which the fragment sends on as a command.
 */
package com.teltario.rog.librogcore.ui.control.systemconfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.util.Event

class SystemConfigViewModel : ViewModel() {
    private val _pcKey: MutableLiveData<PcKey> = MutableLiveData()
    val pcKey: LiveData<PcKey> get() = _pcKey
    private val _pcKeyClickEvent = MutableLiveData<Event<Pair<PcKey.Type, Boolean>>>()
    val pcKeyClickEvent: LiveData<Event<Pair<PcKey.Type, Boolean>>>
        get() = _pcKeyClickEvent

    fun keyStatusChanged(pcKey: PcKey) {
        // postValue can be called from background threads; the value reaches observers later on
        // the main thread, and only the last of several quick posts is delivered.
        _pcKey.postValue(pcKey)
    }

    /**
     * A state must already be present. For the listed key types, a click before any state arrives
     * is ignored.
     */
    fun onClick(type: PcKey.Type) {
        // Example: if win is true, a Win click reads true here, sets win to false and emits (Win,
        // false). Any other type yields false, so its event asks for true and no state changes.
        val oldStatus = when (type) {
            PcKey.Type.Win -> {
                _pcKey.value?.win ?: return
            }
            PcKey.Type.Amplifier -> {
                _pcKey.value?.amplifier ?: return
            }
            PcKey.Type.ACkey -> {
                _pcKey.value?.acKey ?: return
            }
            PcKey.Type.Rog -> {
                _pcKey.value?.rog ?: return
            }
            PcKey.Type.TouchPad -> {
                _pcKey.value?.touchPad ?: return
            }
            PcKey.Type.OdControl -> {
                _pcKey.value?.odControl ?: return
            }
            else -> false
        }

        // reverse old value and upload to pcKey observer event
        when (type) {
            PcKey.Type.Win -> {
                _pcKey.value?.win = !oldStatus
                // The same PcKey instance is changed and reposted, so observers are notified again
                // with the edited object.
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.Amplifier -> {
                _pcKey.value?.amplifier = !oldStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.ACkey -> {
                _pcKey.value?.acKey = !oldStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.Rog -> {
                _pcKey.value?.rog = !oldStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.TouchPad -> {
                _pcKey.value?.touchPad = !oldStatus
                _pcKey.postValue(_pcKey.value)
            }
            PcKey.Type.OdControl -> {
                _pcKey.value?.odControl = !oldStatus
                _pcKey.postValue(_pcKey.value)
            }
            else -> {}
        }

        // request the toggled status for this key
        _pcKeyClickEvent.value = Event(Pair(type, !oldStatus))
    }
}
