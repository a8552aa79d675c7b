/*
 * Holds the current PCInfo snapshot and a list of app configs, and each update method writes into
 * that shared state. PCInfo starts null, so setPCInfo must run before updateMonitorData,
 * updatePcKey or updateThrottleGearMode have any effect; until then their safe calls do nothing.
 * addAppConfig keeps one config per type by merging into an existing entry instead of adding a
 * second one.
 */
package com.teltario.rog.roggamingcenter3library.service

import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig
import com.teltario.rog.roggamingcenter3library.service.pojo.CpuInfo
import com.teltario.rog.roggamingcenter3library.service.pojo.GpuInfo
import com.teltario.rog.roggamingcenter3library.service.pojo.PCInfo
import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey
import com.teltario.rog.roggamingcenter3library.service.pojo.StorageInfo
import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode

class DeviceManager {

    private var pcInfo: PCInfo? = null
    private val appConfigs: ArrayList<AppConfig> = ArrayList()

    fun setPCInfo(pcInfo : PCInfo){
        this.pcInfo = pcInfo
    }

    fun getPCInfo() = this.pcInfo

    fun updateMonitorData(cpuInfo: CpuInfo, gpuInfo: GpuInfo, storageInfo: StorageInfo){
        pcInfo?.cpuInfo = cpuInfo
        pcInfo?.gpuInfo = gpuInfo
        pcInfo?.storageInfo = storageInfo
    }

    /**
     * Any isEnable other than 1 stores false, so 0 and 2 both disable the key. A null pcKey turns
     * the write into a no-op.
     */
    fun updatePcKey(type: PcKey.Type, isEnable: Int){
        when( type ) {
            PcKey.Type.Amplifier -> pcInfo?.pcKey?.amplifier = (isEnable == 1)
            PcKey.Type.ACkey  -> pcInfo?.pcKey?.acKey  = (isEnable == 1)
            PcKey.Type.Win -> pcInfo?.pcKey?.win = (isEnable == 1)
            PcKey.Type.Rog -> pcInfo?.pcKey?.rog = (isEnable == 1)
            PcKey.Type.TouchPad -> pcInfo?.pcKey?.touchPad = (isEnable == 1)
            PcKey.Type.OdControl -> pcInfo?.pcKey?.odControl = (isEnable == 1)
            else -> {}
        }
    }

    fun updateThrottleGearMode(throttleGearMode: ThrottleGearMode) {
        pcInfo?.throttleGearMode = throttleGearMode
    }

    /**
     * A config whose type is already stored updates that entry in place; a config of a new type
     * is appended.
     */
    fun addAppConfig(appConfig: AppConfig){
        val stored = getAppConfig(appConfig.appType)
        if (stored != null) {
            stored.icon = appConfig.icon
            stored.profileList = appConfig.profileList
            stored.selectedId = appConfig.selectedId
        } else {
            appConfigs.add(appConfig)
        }
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it alter the
     * manager's state.
     */
    fun getAppConfigList(): ArrayList<AppConfig> = this.appConfigs

    fun getAppConfig(type: AppConfig.Type): AppConfig? {
        return appConfigs.find {
            it.appType.ordinal == type.ordinal
        }
    }

    /**
     * The id is stored as its decimal string, for example 3 becomes "3", so it can match the
     * profile IDs that AppConfig.getModeName compares against.
     */
    fun updateAppConfigSelected(type: AppConfig.Type, selected: Int) {
        appConfigs.forEach {
            if(it.appType == type){
                it.selectedId = selected.toString()
            }
        }
    }



}
