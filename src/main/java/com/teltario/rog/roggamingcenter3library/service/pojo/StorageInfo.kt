/*
 * Holds disk, memory and fan-acoustic readings with their maxima, filled in by PCInfo's storage
 * parser; every field starts at zero or false.
 */
package com.teltario.rog.roggamingcenter3library.service.pojo

class StorageInfo {
    var diskSize = 0f
    var maxDiskSize = 0f
    var memorySize = 0f
    var maxMemorySize = 0f
    var fanAcoustic = 0f
    var maxFanAcoustic = 0f
    var isFanAcoustic = false

    override fun toString(): String {
        return "StorageInfo ={diskSize = $diskSize/$maxDiskSize, memorySize = $memorySize/$maxMemorySize, fanAcoustic = $fanAcoustic/$maxFanAcoustic}"
    }
}
