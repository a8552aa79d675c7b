package com.teltario.rog.librogaccore.connection.data.ac

class MonitorData {

    var cpuInfo: CpuInfo = CpuInfo()
    var gpuInfo: GpuInfo = GpuInfo()
    var storageInfo: StorageInfo = StorageInfo()

    /**
     * Each section is cut out by splitting on neighbouring tags, so the package must list CpuInfo,
     * GpuInfo, StorageInfo in that order; a missing opening marker throws IndexOutOfBounds, except
     * that without a CpuInfo part the GpuInfo text is taken from the start.
     */
    fun update(packageString: String) {
        if (packageString.contains("<CpuInfo>") && packageString.contains("</CpuInfo>")) {
            val cpuInfoString = packageString
                .split("<ASUS_ROG_GAMING_CENTER>")[1]
                .split("<GpuInfo")[0]
            cpuInfo = CpuInfo().update(cpuInfoString)
        }

        if (packageString.contains("<GpuInfo") && packageString.contains("</GpuInfo>")) {
            val gpuInfoString = packageString
                .substringAfter("</CpuInfo>")
                .split("<StorageInfo>")[0]
            gpuInfo = GpuInfo().update(gpuInfoString)
        }

        if (packageString.contains("<StorageInfo>") && packageString.contains("</StorageInfo>")) {
            val storageInfoString = packageString
                .split("</GpuInfo>")[1]
                .split("</StorageInfo>")[0] + "</StorageInfo>"
            storageInfo = StorageInfo().update(storageInfoString)
        }
    }

}
