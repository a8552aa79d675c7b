/*
 * Converts one GpuInfo snapshot into six integer percentages of current against maximum readings,
 * then republishes the snapshot. The private MutableLiveData fields are exposed only as read-only
 * LiveData, so updateGpuInfo is the single writer and the data-bound layout only observes.
 */
package com.teltario.rog.librogcore.ui.control.monitor.gpu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltario.rog.librogcore.service.pojo.GpuInfo

class GpuInfoViewModel : ViewModel() {

    private val _gpuInfoLiveData = MutableLiveData<GpuInfo>()
    val gpuInfo: LiveData<GpuInfo>
        get() = _gpuInfoLiveData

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
     * Every ratio is computed as current / max * 100 in floating point and truncated: usage 37
     * over max 50 gives 74. Values over max are not clamped, and a max of zero gives Infinity or
     * NaN, which toInt maps to Int.MAX_VALUE or 0. postValue defers delivery to the main thread,
     * so several quick calls may surface only the last values.
     */
    fun updateGpuInfo(gpuInfo: GpuInfo) {
        _freqPercentage.postValue((gpuInfo.processFrequency.toFloat() / gpuInfo.maxProcessFrequency * 100f).toInt())
        _usagePercentage.postValue((gpuInfo.usage.toFloat() / gpuInfo.maxUsage * 100f).toInt())
        _temperaturePercentage.postValue((gpuInfo.temperature.toFloat() / gpuInfo.maxTemperature * 100f).toInt())
        _memoryFreqPercentage.postValue((gpuInfo.memoryFrequency.toFloat() / gpuInfo.maxMemoryFrequency * 100f).toInt())
        _fanPercentage.postValue((gpuInfo.fanSpeed.toFloat() / gpuInfo.maxFanSpeed * 100f).toInt())
        _voltPercentage.postValue((gpuInfo.voltage.toFloat() / gpuInfo.maxVoltage * 100f).toInt())
        _gpuInfoLiveData.postValue(gpuInfo)
    }

}
