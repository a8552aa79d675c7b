/*
 * Decides which controller screen to show and exposes it as a read-only state flow that starts at
 * Loading. On creation it sets Monitor or Connect from the connection service's connected flag. It
 * also registers a listener that sends the state back to Connect on a disconnect or exception, and
 * it removes that listener when the view model is cleared. checkLoginState re-derives the state
 * from the login service. cleanConnectionInfo clears stored connection info through the optional
 * preferences.
 */
package com.teltario.rog.librogaccore.ui.intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogaccore.connection.intf.ConnectionStatusListener
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.libroglogger.RLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ControllerViewModel @Inject constructor(private val userPref: UserPreferences?) : ViewModel() {
    private val _uiState = MutableStateFlow(ControllerState.Loading)
    val uiState: StateFlow<ControllerState> = _uiState.asStateFlow()

    private val connectionStatusListener: ConnectionStatusListener = object : ConnectionStatusListener {
        override fun onConnected() {
            RLog.d("onConnected")
        }

        override fun onConnecting() {}

        // Only a disconnect or an exception changes the state; onConnected just logs, so Monitor
        // is reached only through init or checkLoginState.
        override fun onDisconnected() {
            RLog.d("onDisconnected")
            _uiState.update { ControllerState.Connect }
        }

        override fun onException() {
            RLog.d("onException")
            _uiState.update { ControllerState.Connect }
        }
    }

    init {
        viewModelScope.launch {
            _uiState.update {
                if (ConnectionService.isConnected) ControllerState.Monitor else ControllerState.Connect
            }
        }
        ConnectionService.addConnectionListener(connectionStatusListener)
    }

    override fun onCleared() {
        super.onCleared()
        ConnectionService.removeConnectionListener(connectionStatusListener)
    }

    fun checkLoginState() {
        viewModelScope.launch {
            _uiState.update {
                if (LoginService.isLogin()) ControllerState.Monitor else ControllerState.Connect
            }
        }
    }

    fun cleanConnectionInfo() {
        viewModelScope.launch {
            // When no preferences were injected, the safe call skips this and nothing is cleared.
            userPref?.setConnectionInfo(null)
        }
    }
}
