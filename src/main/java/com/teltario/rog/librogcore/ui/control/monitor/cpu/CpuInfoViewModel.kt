/*
 * Turns one CpuInfo snapshot into six integer percentages, each a current reading over its
 * maximum, and republishes the snapshot itself. Each value lives in a private MutableLiveData
 * behind a read-only LiveData, so only updateCpuInfo changes it while the bound layout observes.
 */
package com.teltario.rog.librogcore.ui.control.monitor.cpu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogcore.service.pojo.CpuInfo

class CpuInfoViewModel : ViewModel() {

    private val _cpuInfoLiveData = MutableLiveData<CpuInfo>()
    val cpuInfo: LiveData<CpuInfo>
        get() = _cpuInfoLiveData

    private val _freqPercentage = MutableLiveData<Int>()
    val freqPercentage: LiveData<Int>
        get() = _freqPercentage

    private val _usagePercentage = MutableLiveData<Int>()
    val usagePercentage: LiveData<Int>
        get() = _usagePercentage

    private val _temperaturePercentage = MutableLiveData<Int>()
    val temperaturePercentage: LiveData<Int>
        get() = _temperaturePercentage

    private val _memoryFreqPercentage = MutableLiveData<Int>()
    val memoryFreqPercentage: LiveData<Int>
        get() = _memoryFreqPercentage

    private val _fanPercentage = MutableLiveData<Int>()
    val fanPercentage: LiveData<Int>
        get() = _fanPercentage

    private val _voltPercentage = MutableLiveData<Int>()
    val voltPercentage: LiveData<Int>
        get() = _voltPercentage

    /**
     * Each percentage is current / max * 100 in floating point, truncated by toInt: frequency 2999
     * over max 4000 gives 74.975, posted as 74. Nothing clamps readings above max, and a zero max
     * yields Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0. postValue hands values to
     * the main thread, so calls may come from any thread.
     */
    fun updateCpuInfo(cpuInfo: CpuInfo) {
        _freqPercentage.postValue((cpuInfo.processFrequency.toFloat() / cpuInfo.maxProcessFrequency * 100f).toInt())
        _usagePercentage.postValue((cpuInfo.usage.toFloat() / cpuInfo.maxUsage * 100f).toInt())
        _temperaturePercentage.postValue((cpuInfo.temperature.toFloat() / cpuInfo.maxTemperature * 100f).toInt())
        _memoryFreqPercentage.postValue((cpuInfo.memoryFrequency.toFloat() / cpuInfo.maxMemoryFrequency * 100f).toInt())
        _fanPercentage.postValue((cpuInfo.fanSpeed.toFloat() / cpuInfo.maxFanSpeed * 100f).toInt())
        _voltPercentage.postValue((cpuInfo.voltage.toFloat() / cpuInfo.maxVoltage * 100f).toInt())
        _cpuInfoLiveData.postValue(cpuInfo)
    }

}
