/*
 * Shows live CPU, GPU and storage readings in three observable maps keyed by metric type. Only CPU
 * data is seeded at construction; GPU and storage start empty until the first monitor callback.
 * Each callback copies all three groups on the main dispatcher. The pager reports the visible tab
 * so ConnectionService monitors that page.
 */
package com.teltario.rog.librogaccore.ui.remote.intent

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.MonitorData
import com.teltario.rog.librogaccore.connection.data.ac.StorageInfo
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class SystemInfoViewModel @Inject constructor(
) : ViewModel() {
  val cpuInfo = mutableStateMapOf<CpuInfo.Type, SystemInfoObject<*>>()
  val gpuInfo = mutableStateMapOf<GpuInfo.Type, SystemInfoObject<*>>()
  val storageInfo = mutableStateMapOf<StorageInfo.Type, SystemInfoObject<*>>()

  init {
    DataCenter.monitorData.cpuInfo.getList().forEach { (type, data) ->
      cpuInfo[type] = data
    }
    // Every monitor update goes through updateData, which switches to the main dispatcher before
    // writing the maps.
    DataCenter.setMonitorCallback { updateData(it) }
    // Starts on the CPU page, matching pageId 0.
    onDisplayPageChanged(0)
  }

  private fun updateData(monitorData: MonitorData) {
    viewModelScope.launch(Dispatchers.Main) {
      // Entries are overwritten per type and never removed, so a type missing from an update keeps
      // its last value.
      monitorData.cpuInfo.getList().forEach { (type, data) -> cpuInfo[type] = data }
      monitorData.gpuInfo.list.forEach { (type, data) -> gpuInfo[type] = data }
      monitorData.storageInfo.list.forEach { (type, data) -> storageInfo[type] = data }
    }
  }

  fun onDisplayPageChanged(pageId: Int) {
    // Page ids 0, 1 and 2 map to CPU, GPU and Storage; any other id is ignored, and the monitored
    // page stays unchanged.
    when (pageId) {
      0 -> ConnectionService.onMonitoringPageChanged(MonitorPages.CPU)
      1 -> ConnectionService.onMonitoringPageChanged(MonitorPages.GPU)
      2 -> ConnectionService.onMonitoringPageChanged(MonitorPages.Storage)
      else -> {}
    }
  }
}
