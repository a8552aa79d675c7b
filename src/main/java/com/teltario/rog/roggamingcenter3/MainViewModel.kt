/*
 * Holds the main screen's navigation choice: each click handler posts a page id to one LiveData
 * that observers use to switch fragments.
 */
package com.teltario.rog.roggamingcenter3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.libroguicore.ui.NavConfig.Pages

class MainViewModel : ViewModel() {
    /**
     * Setting value must happen on the main thread; clicking the same page twice posts the same id
     * again.
     */
    private val _changeFragmentEvent = MutableLiveData<Int>()
    val changeFragmentEvent: LiveData<Int>
        get() = _changeFragmentEvent


    fun onDeviceListClick() {
        _changeFragmentEvent.value = Pages.DEVICE_MANAGER.`val`
    }

    fun onControlClick() {
        _changeFragmentEvent.value = Pages.REMOTE_CONTROL.`val`
    }

    fun onROGNewsClick() {
        _changeFragmentEvent.value = Pages.ROG_NEWS.`val`
    }

    fun onProfileClick() {
        _changeFragmentEvent.value = Pages.USER_CENTER.`val`
    }
}
