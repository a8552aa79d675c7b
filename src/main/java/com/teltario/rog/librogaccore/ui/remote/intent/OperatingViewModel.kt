/*
 * Holds the operation-mode buttons for Compose, with one entry per mode from DataCenter's current
 * OperationMode. Each entry is on only for the active mode and disabled when the list value for
 * that mode is false. A DataCenter callback refreshes the entries and clears isLoading. updateMode
 * sends the command and redraws from the cached list straight away.
 */
package com.teltario.rog.librogaccore.ui.remote.intent

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.ui.remote.data.OperationObject
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class OperatingViewModel @Inject constructor(
    private val feedbackManager: FeedbackManager
) : ViewModel() {

  val operationItems = mutableStateMapOf<OperationMode.Type, OperationObject>()

  /**
   * True only while no connection exists at construction time; a connected start never shows
   * loading.
   */
  val isLoading = MutableStateFlow(!ConnectionService.isConnected)

  /**
   * For mode B with list {A: true, B: true, C: false}, A becomes off and enabled, B on and
   * enabled, and C off and disabled.
   */
  private fun refreshView(
      newType: OperationMode.Type,
      operationMode: OperationMode
  ) {
    // Entries are only added or replaced, never removed, so a mode missing from a later list keeps
    // its old state.
    operationMode.list.forEach { (key, value) ->
      operationItems[key]?.let { operationObject ->
        operationItems[key] = operationObject.copy(
            type = key,
            state = newType == key,
            disable = !value)
      } ?: run {
        operationItems[key] = OperationObject(
            type = key,
            state = newType == key,
            disable = !value)
      }
    }
  }

  init {
    // Seeds from the cached mode so the screen shows state before any callback arrives.
    DataCenter.operationMode.let { refreshView(it.mode, it) }
    DataCenter.setOperatingModeCallback {
      refreshView(it.mode, it)
      // Loading is cleared by the first callback and is never set back to true here.
      if (isLoading.value) {
        isLoading.update { false }
      }
    }

    ConnectionService.onMonitoringPageChanged(MonitorPages.OperatingMode)
  }

  fun updateMode(type: OperationMode.Type) {
    feedbackManager.setOperationModeUsed()
    // The mode's ordinal is sent as its id, so the command depends on the enum order.
    Commands.OperatingType(type, type.ordinal).let { ConnectionService.sendCommand(it) }
    // Uses the cached availability list with the newly chosen type, so the UI switches before the
    // device confirms.
    refreshView(type, DataCenter.operationMode)
  }
}
