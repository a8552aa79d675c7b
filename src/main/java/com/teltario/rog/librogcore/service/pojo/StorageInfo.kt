/*
 * Holds disk, memory and fan readings filled by PCInfo; the disk and memory sizes store ValueMax
 * minus Value, while the fan fields keep the raw values.
 */
package com.teltario.rog.librogcore.service.pojo

class StorageInfo {

    var diskSize : Float = 0f
    var maxDiskSize : Float = 0f
    var memorySize : Float = 0f
    var maxMemorySize : Float = 0f
    var fanAcoustic : Float  = 0f
    var maxFanAcoustic : Float  = 0f
    var isFanAcoustic: Boolean = false

    override fun toString(): String {
        return "StorageInfo ={diskSize = $diskSize/$maxDiskSize, memorySize = $memorySize/$maxMemorySize, fanAcoustic = $fanAcoustic/$maxFanAcoustic}"
    }

}
