/*
 * Shows system-config toggles from DataCenter.systemConfig and sends changes back. Raw values map
 * to UI state: 1 is on, 2 is disabled, and anything else is off and enabled. Every entry is
 * visible. The map is built once in init, and the callback then only copies entries that already
 * exist.
 */
package com.teltario.rog.librogaccore.ui.remote.intent

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.ui.remote.data.SystemConfigObject
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager
import com.teltario.rog.libroglogger.RLog

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SystemConfigViewModel @Inject constructor(
    private val feedbackManager: FeedbackManager?
) : ViewModel() {

  val configItems = mutableStateMapOf<SystemConfig.Type, SystemConfigObject>()

  init {
    RLog.d(":Notify: SystemConfigViewModel init ${DataCenter.systemConfig}")
    DataCenter.systemConfig.list.forEach { (key, value) ->
      configItems[key] = SystemConfigObject(
          type = key,
          state = value == 1,
          visible = true,
          disable = value == 2
      )
    }
    // Each key in the update must already be in configItems from init, otherwise the !! throws.
    DataCenter.setSystemConfigCallback { uiModel ->
      uiModel.list.forEach { (key, value) ->
        configItems[key] = configItems[key]!!.copy(
            state = value == 1,
            visible = true,
            disable = value == 2
        )
      }
    }
  }

  fun onKeyStateChanged(
      type: SystemConfig.Type,
      newState: Boolean
  ) {
    feedbackManager?.setSystemControlUsed()
    // compareTo(false) turns true into 1 and false into 0, the same encoding used for DataCenter
    // below.
    val cmd = Commands.SystemConfigType(type, newState.compareTo(false))
    ConnectionService.sendCommand(cmd)
    // Updates the cache locally, so the toggle does not depend on the device echoing back the
    // change.
    DataCenter.update(
        type = type,
        value = if (newState) 1 else 0
    )
  }
}
