/*
 * Keeps the latest AppConfig for each of four app types in its own LiveData stream, chosen by the
 * config's appType, and reports item clicks as Event objects. updateAppConfigStatus uses
 * postValue, so any thread may call it, while onClick uses setValue and must run on the main
 * thread. Configs of any other type are logged and dropped.
 */
package com.teltario.rog.librogcore.ui.control.appconfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.util.Event
import com.teltario.rog.libroglogger.RLog

class AppConfigViewModel : ViewModel() {

    private val _appGameFirst = MutableLiveData<AppConfig>()
    val appGameFirst: LiveData<AppConfig> = _appGameFirst

    private val _appGameVisual = MutableLiveData<AppConfig>()
    val appGameVisual: LiveData<AppConfig> = _appGameVisual

    private val _appSonicStudio = MutableLiveData<AppConfig>()
    val appSonicStudio: LiveData<AppConfig> = _appSonicStudio

    private val _appSonicRadar = MutableLiveData<AppConfig>()
    val appSonicRadar: LiveData<AppConfig> = _appSonicRadar

    private val _clickEvent = MutableLiveData<Event<AppConfig.Type>>()
    val clickEvent: LiveData<Event<AppConfig.Type>> = _clickEvent

    /**
     * With postValue, several calls made before the main thread runs deliver only the last config
     * to observers.
     */
    fun updateAppConfigStatus(appConfig: AppConfig) {
        RLog.d("appConfig type = ${appConfig.appType}, appConfig id=${appConfig.selectedId}")
        when(appConfig.appType){
            AppConfig.Type.GameFirst -> {
                _appGameFirst.postValue(appConfig)
            }
            AppConfig.Type.GameVisual -> {
                _appGameVisual.postValue(appConfig)
            }
            AppConfig.Type.SonicStudio -> {
                _appSonicStudio.postValue(appConfig)
            }
            AppConfig.Type.SonicRadar -> {
                _appSonicRadar.postValue(appConfig)
            }
            else -> {
            }
        }

    }


    fun onClick(type: AppConfig.Type) {
        RLog.d("Onclick $type")
        // Each click wraps the type in a fresh Event, so repeated clicks on the same type still
        // produce distinct values.
        _clickEvent.setValue(Event(type))
    }

}
