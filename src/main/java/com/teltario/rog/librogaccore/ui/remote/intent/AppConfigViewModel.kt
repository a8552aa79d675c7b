/*
 * Exposes per-type app configuration entries to Compose and keeps them in sync with DataCenter.
 * The map is seeded from DataCenter's cached configs, then refreshed through the registered
 * callback. Selecting a mode both sends a command and updates the local entry right away, without
 * waiting for the callback. Construction also tells ConnectionService that the AppConfig page is
 * the one being monitored.
 */
package com.teltario.rog.librogaccore.ui.remote.intent

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject
import com.teltario.rog.libroglogger.RLog

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class AppConfigViewModel @Inject constructor(
) : ViewModel() {

  /**
   * Observable map keyed by config type, so Compose recomposes when an entry is replaced.
   */
  val configItems = mutableStateMapOf<AppConfig.Type, AppConfigObject>()

  init {
    initialize()
    // Registered after initialize, so pushed data overwrites the seeded entries instead of being
    // overwritten by them.
    DataCenter.setAppConfigCallback { type, data ->
      update(type, data)
    }
    ConnectionService.onMonitoringPageChanged(MonitorPages.AppConfig)
  }

  /**
   * Requires configItems to already hold an entry for type, otherwise the !! throws after the
   * command has been sent.
   */
  fun onModeChanged(type: AppConfig.Type, id: Int) {
    Commands.AppConfigType(type, id).let { ConnectionService.sendCommand(it) }
    // Writes a copy that differs only in selectedId, the new id as a string (7 becomes "7").
    configItems[type]!!.run {
      update(type, copy(selectedId = id.toString()))
    }
  }

  private fun initialize() {
    // With an empty cache the map stays empty and only the callback can fill it.
    if (DataCenter.appConfigs.isNotEmpty()) {
      DataCenter.appConfigs.forEach { (type, data) ->
        configItems[type] = data
      }
    } else {
      RLog.e("AppConfigs is empty")
    }
  }

  private fun update(type: AppConfig.Type, data: AppConfigObject) {
    val origin = configItems[type]
    // A type not seen before gets a fresh object; a known type is copied, which keeps any other
    // properties the existing entry holds.
    if (origin == null) {
      configItems[type] = AppConfigObject(
          type = type,
          selectedId = data.selectedId,
          profileList = data.profileList
      )
    } else {
      configItems[type] = origin.copy(
          type = type,
          selectedId = data.selectedId,
          profileList = data.profileList
      )
    }
  }
}
