/*
 * Keeps the latest PC snapshot and the per-application configurations in memory. Call setPCInfo
 * first: the update methods all write through the nullable pcInfo, so while it is null they
 * silently do nothing. addAppConfig merges entries by appType. getAppConfigList and
 * updateAppConfigSelected work on that same list. clear drops both the snapshot and every
 * configuration.
 */
package com.teltario.rog.librogcore.service

import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.service.pojo.CpuInfo
import com.teltario.rog.librogcore.service.pojo.GpuInfo
import com.teltario.rog.librogcore.service.pojo.PCInfo
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.service.pojo.StorageInfo
import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode

class DeviceManager {

    /**
     * This is null until setPCInfo runs and again after clear. The setter keeps the caller's
     * object, so later updates change that same object.
     */
    private var pcInfo: PCInfo? = null
    private val appConfigs = ArrayList<AppConfig>()

    fun setPCInfo(pcInfo: PCInfo) {
        this.pcInfo = pcInfo
    }

    fun getPCInfo() = pcInfo

    fun updateMonitorData(cpuInfo: CpuInfo, gpuInfo: GpuInfo, storageInfo: StorageInfo) {
        this.pcInfo?.cpuInfo = cpuInfo
        this.pcInfo?.gpuInfo = gpuInfo
        this.pcInfo?.storageInfo = storageInfo
    }

    /**
     * Only an isEnable of exactly 1 enables the key, so 0, 2 or -1 all disable it. Types without a
     * branch, or a missing pcInfo or pcKey, leave everything unchanged.
     */
    fun updatePcKey(type: PcKey.Type, isEnable: Int) {
        when (type) {
            PcKey.Type.Amplifier -> {
                pcInfo?.pcKey?.apply { amplifier = isEnable == 1 }
            }
            PcKey.Type.ACkey -> {
                pcInfo?.pcKey?.apply { acKey = isEnable == 1 }
            }
            PcKey.Type.Win -> {
                pcInfo?.pcKey?.apply { win = isEnable == 1 }
            }
            PcKey.Type.Rog -> {
                pcInfo?.pcKey?.apply { rog = isEnable == 1 }
            }
            PcKey.Type.TouchPad -> {
                pcInfo?.pcKey?.apply { touchPad = isEnable == 1 }
            }
            PcKey.Type.OdControl -> {
                pcInfo?.pcKey?.apply { odControl = isEnable == 1 }
            }
            else -> {
            }
        }
    }

    fun updateThrottleGearMode(throttleGearMode: ThrottleGearMode) {
        pcInfo?.apply { this.throttleGearMode = throttleGearMode }
    }

    /**
     * A stored entry matches when it has the same appType. In that case the new fields are copied
     * onto it; as only this method adds entries, there is at most one of each type.
     */
    fun addAppConfig(appConfig: AppConfig) {
        // Only icon, profiles and selection are copied onto a stored entry, so its support and
        // name keep their earlier values.
        val stored = getAppConfig(appConfig.appType)
        if (stored != null) {
            stored.apply {
                icon = appConfig.icon
                profileList = appConfig.profileList
                selectedId = appConfig.selectedId
            }
        } else {
            this.appConfigs.add(appConfig)
        }
    }

    /**
     * Returns the live list itself, so anything the caller changes in it changes what this manager
     * holds.
     */
    fun getAppConfigList() = this.appConfigs

    fun getAppConfig(type: AppConfig.Type) = this.appConfigs.firstOrNull { it.appType == type }

    /**
     * Stores the number as text, e.g. 3 becomes "3", because getModeName compares selectedId
     * against the string IDs in profileList.
     */
    fun updateAppConfigSelected(type: AppConfig.Type, selected: Int) {
        this.appConfigs.forEach {
            if (it.appType == type) {
                it.apply { selectedId = selected.toString() }
            }
        }
    }

    fun clear() {
        pcInfo = null
        appConfigs.clear()
    }
}
