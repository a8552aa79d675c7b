/*
 * Turns a StorageInfo into LiveData that the storage layout binds to: the raw object, disk and
 * memory usage as whole percentages, and the fan flag.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.monitor.storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltario.rog.roggamingcenter3library.service.pojo.StorageInfo

class StorageViewModel : ViewModel() {
    private var _storageInfo = MutableLiveData<StorageInfo>()
    val storageInfo: LiveData<StorageInfo>
        get() = _storageInfo

    private var _diskUsage = MutableLiveData<Int>()
    val diskUsage: LiveData<Int>
        get() = _diskUsage

    private var _memoryUsage = MutableLiveData<Int>()
    val memoryUsage: LiveData<Int>
        get() = _memoryUsage

    private var _fanEnable = MutableLiveData<Boolean>()
    val fanEnable: LiveData<Boolean>
        get() = _fanEnable

    fun updateStorageInfo(storageInfo: StorageInfo) {
        // Usage is the size divided by its maximum, times 100, then truncated toward zero by
        // toInt(), so a ratio of 0.425 gives 42; postValue lets this method run off the main
        // thread.
        _diskUsage.postValue((storageInfo.diskSize / storageInfo.maxDiskSize * 100f).toInt())
        _memoryUsage.postValue((storageInfo.memorySize / storageInfo.maxMemorySize * 100f).toInt())
        _fanEnable.postValue(storageInfo.isFanAcoustic)
        _storageInfo.postValue(storageInfo)
    }
}
