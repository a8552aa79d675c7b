/*
 * Receives device data pushed from a connection: system and app configuration, operating mode,
 * CPU, GPU and storage readings, and AC info. LanDevice passes this listener to its
 * PackageHandlerThread when a connection is made. App configs arrive as one map keyed by
 * AppConfig.Type, so a single call can carry configs for several types.
 */
package com.teltario.rog.librogaccore.connection.intf

import com.teltario.rog.librogaccore.connection.data.ACInfo
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.StorageInfo
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject

interface DataCenterListener {
    fun onSystemConfigUpdated(systemConfig: SystemConfig)
    fun onAppConfigUpdated(appConfigs: Map<AppConfig.Type, AppConfigObject>)
    fun onOperatingModeUpdated(mode: OperationMode)
    fun onCPUInfoUpdate(cpuInfo: CpuInfo)
    fun onGPUInfoUpdate(gpuInfo: GpuInfo)
    fun onStorageInfoUpdate(storageInfo: StorageInfo)
    fun onACInfoUpdated(acInfo: ACInfo)
}
