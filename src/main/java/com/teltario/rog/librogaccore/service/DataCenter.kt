/*
 * Keeps the latest known state of the connected PC in one process-wide object: its AC info,
 * operation mode, monitor readings, system config and per-type app configs. Each incoming value
 * goes through setPCInfo, setAppConfigObject or one of the update overloads, which store or patch
 * the held value and then call the matching callback. Each kind of data has one callback slot,
 * filled by its setter, and a new setter call replaces the old listener. While a slot is empty,
 * updates are still stored but nobody is notified.
 */
package com.teltario.rog.librogaccore.service

import com.teltario.rog.librogaccore.connection.data.ACInfo
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.MonitorData
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.StorageInfo
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject
import com.teltario.rog.libroglogger.RLog

object DataCenter {
    /**
     * Written only through setPCInfo, which also notifies the AC info listener.
     */
    var acInfo: ACInfo? = null
        private set

    var operationMode = OperationMode()
    var monitorData = MonitorData()
    var systemConfig = SystemConfig()
    /**
     * update(type, selected) can only change types that already have an entry here.
     */
    val appConfigs: MutableMap<AppConfig.Type, AppConfigObject> = mutableMapOf()

    fun setPCInfo(info: ACInfo) {
        acInfo = info
        acInfoCallback?.invoke(info)
    }

    fun setAppConfigObject(type: AppConfig.Type, obj: AppConfigObject) {
        appConfigs[type] = obj
        // The listener receives the object that was just stored under that type.
        appConfigs[type]?.let { appConfigCallback?.invoke(type, it) }
    }

    fun update(type: AppConfig.Type, selected: String) {
        // Copies the stored object with the new selectedId. If the type has no entry, nothing is
        // stored, logged or notified.
        appConfigs[type]?.copy(selectedId = selected)?.let {
            setAppConfigObject(type, it)
            RLog.d("AppConfig $type changed to $selected")
        }
    }

    fun update(type: AppConfig.Type, obj: AppConfigObject) {
        appConfigs[type] = obj
        appConfigs[type]?.let { appConfigCallback?.invoke(type, it) }
    }

    fun update(type: SystemConfig.Type, value: Int) {
        // The whole step is skipped while acInfo is null, so system config changes that arrive
        // before setPCInfo are lost. For example, with subBrand "TUF", RogKey = 1 sets list[ACKey]
        // = 1.
        acInfo?.apply {
            RLog.d("SystemConfig $type changed to $value")

            // Non-ROG devices report the RogKey state under ACKey
            if (this.subBrand != "ROG" && type == SystemConfig.Type.RogKey) {
                systemConfig.list[SystemConfig.Type.ACKey] = value
            } else {
                systemConfig.list[type] = value
            }

            // The held systemConfig is changed in place, and the listener gets that same object.
            systemConfigCallback?.invoke(systemConfig)
        }
    }

    fun update(sysConfig: SystemConfig) {
        // A snapshot that isSameAs reports as equal is neither stored nor logged, and no listener
        // is called.
        if (!systemConfig.isSameAs(sysConfig)) {
            systemConfig = sysConfig
            systemConfigCallback?.invoke(sysConfig)
            RLog.d("SystemConfig changed => $systemConfig")
        }
    }

    fun update(monitorData: MonitorData) {
        this.monitorData = monitorData
        monitorCallback?.invoke(monitorData)
    }

    fun update(cpuInfo: CpuInfo) {
        // Sets one field of the held monitorData in place. The listener gets the same instance
        // each time, so a reference it keeps will also show later patches.
        monitorData.cpuInfo = cpuInfo
        monitorCallback?.invoke(monitorData)
    }

    fun update(gpuInfo: GpuInfo) {
        monitorData.gpuInfo = gpuInfo
        monitorCallback?.invoke(monitorData)
    }

    fun update(storageInfo: StorageInfo) {
        monitorData.storageInfo = storageInfo
        monitorCallback?.invoke(monitorData)
    }

    fun update(operationMode: OperationMode) {
        this.operationMode = operationMode
        operationModeCallback?.invoke(operationMode)
    }

    /**
     * One listener for each kind of data. Calling a setter again replaces the previous listener.
     */
    private var acInfoCallback: ((ACInfo) -> Unit)? = null
    private var appConfigCallback: ((AppConfig.Type, AppConfigObject) -> Unit)? = null
    private var monitorCallback: ((MonitorData) -> Unit)? = null
    private var systemConfigCallback: ((SystemConfig) -> Unit)? = null
    private var operationModeCallback: ((OperationMode) -> Unit)? = null
    private fun uuidToData(data: Pair<String, String>) {

    }

    fun setACInfoListeners(callback: ((ACInfo) -> Unit)) {
        acInfoCallback = callback
    }

    fun setAppConfigCallback(callback: (AppConfig.Type, AppConfigObject) -> Unit) {
        this.appConfigCallback = callback
    }

    fun setMonitorCallback(callback: (MonitorData) -> Unit) {
        this.monitorCallback = callback
    }

    fun setSystemConfigCallback(callback: (SystemConfig) -> Unit) {
        this.systemConfigCallback = callback
    }

    fun setOperatingModeCallback(callback: (OperationMode) -> Unit) {
        this.operationModeCallback = callback
    }
}
