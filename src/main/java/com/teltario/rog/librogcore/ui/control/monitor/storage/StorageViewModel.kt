/*
 * Turns a StorageInfo into LiveData for the layout: disk and memory usage as whole percentages,
 * the fan flag, and the StorageInfo object itself.
 */
package com.teltario.rog.librogcore.ui.control.monitor.storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.rog.librogcore.service.pojo.StorageInfo

class StorageViewModel : ViewModel() {

    private val _storageInfo = MutableLiveData<StorageInfo>()
    val storageInfo: LiveData<StorageInfo> = _storageInfo

    private val _diskUsage = MutableLiveData<Int>()
    val diskUsage: LiveData<Int> = _diskUsage

    private val _memoryUsage = MutableLiveData<Int>()
    val memoryUsage: LiveData<Int> = _memoryUsage

    private val _fanEnable = MutableLiveData<Boolean>()
    val fanEnable: LiveData<Boolean> = _fanEnable

    /**
     * Uses postValue, so it can be called off the main thread. Values posted again before the main
     * thread runs replace the earlier ones. Both percentages are truncated to whole numbers by
     * toInt.
     */
    fun updateStorageInfo(storageInfo: StorageInfo) {
        storageInfo.apply {
            _diskUsage.postValue(((diskSize / maxDiskSize) * 100).toInt())
            _memoryUsage.postValue(((memorySize / maxMemorySize) * 100).toInt())
            _fanEnable.postValue(isFanAcoustic)
            _storageInfo.postValue(storageInfo)
        }
    }
}
