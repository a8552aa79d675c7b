/*
 * Holds one LiveData per supported AppConfig type plus a click-event stream. updateAppConfigStatus
 * sends each incoming config to the stream for its type, which the layout observes. onClick wraps
 * the tapped type in an Event that the fragment observes to open its dialog.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.appconfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig
import com.teltario.rog.roggamingcenter3library.util.Event
import timber.log.Timber

class AppConfigViewModel : ViewModel() {

    private val _appGameFirst = MutableLiveData<AppConfig>()
    val appGameFirst: LiveData<AppConfig>
        get() = _appGameFirst

    private val _appGameVisual = MutableLiveData<AppConfig>()
    val appGameVisual: LiveData<AppConfig>
        get() = _appGameVisual

    private val _appSonicStudio = MutableLiveData<AppConfig>()
    val appSonicStudio: LiveData<AppConfig>
        get() = _appSonicStudio


    private val _appSonicRadar = MutableLiveData<AppConfig>()
    val appSonicRadar: LiveData<AppConfig>
        get() = _appSonicRadar



    private val _clickEvent = MutableLiveData<Event<AppConfig.Type>>()
    val clickEvent: LiveData<Event<AppConfig.Type>> = _clickEvent

    /**
     * postValue can be called from any thread, but when several values are posted before the main
     * thread runs, observers see only the last one; types other than the four listed are dropped.
     */
    fun updateAppConfigStatus(appConfig: AppConfig) {
        Timber.d("appConfig type = ${appConfig.appType}, appConfig id=${appConfig.selectedId}")
        when(appConfig.appType) {
            AppConfig.Type.GameFirst -> _appGameFirst.postValue(appConfig)
            AppConfig.Type.GameVisual -> _appGameVisual.postValue(appConfig)
            AppConfig.Type.SonicStudio -> _appSonicStudio.postValue(appConfig)
            AppConfig.Type.SonicRadar -> _appSonicRadar.postValue(appConfig)
            else -> {}
        }
    }

    /**
     * Assigning value requires the main thread and notifies active observers at once.
     */
    fun onClick(type: AppConfig.Type) {
        Timber.d("Onclick ${type}")
        _clickEvent.value = Event(type)
    }
}
