/*
 * Decodes fixed-layout binary payloads into CPU, GPU, storage, operating-mode and feature-status
 * snapshots, and defines JSON-mapped device and mode descriptions that can travel through Android
 * Parcels. Each update method overwrites its fields in place only when the buffer is long enough,
 * so a short buffer leaves the previous values untouched. CPUInfo and GPUInfo share a 16-byte
 * record layout, place each record at its Type's `val`, and store the results in a map keyed by
 * type. DeviceInfo and AppConfigModeObject write to a Parcel in the same order their parcel
 * constructors read, so the two lists must change together.
 */
package com.teltario.rog.librogaccore.connection.cmds.type

import android.os.Parcel
import android.os.Parcelable
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject
import com.teltario.rog.librogaccore.util.Converter
import com.squareup.moshi.Json

/**
 * Holds no state of its own and only groups the nested packet types.
 */
class ROGCommPacket {

    /**
     * infos starts empty and is filled by update; an entry keeps its last decoded value until a
     * later long-enough buffer replaces it.
     */
    data class CPUInfo(
        val infos: MutableMap<CpuInfo.Type, SystemInfoObject<*>> = mutableMapOf()
    ) {

        /**
         * Needs at least 96 bytes, six 16-byte records. Each type's `val` must stay below 6,
         * because a higher value would push copyOfRange past the checked length and it would
         * throw.
         */
        fun update(value: ByteArray) {
            if (value.size >= 16 * 6) {
                // Each type takes a 16-byte record: two 4-byte values, a 7-byte unit string and one trailing byte
                for (type in CpuInfo.Type.entries) {
                    // The record offset is `val` times 16, so a type with `val` 2 reads bytes 32
                    // to 47.
                    var index = type.`val` * 16
                    when (type) {
                        // Frequency and usage types decode both leading values as ints. Every
                        // other type falls to the float branch below.
                        CpuInfo.Type.ProcessorFrequency, CpuInfo.Type.Usage, CpuInfo.Type.MemoryFrequency -> {
                            // The unit comes from bytes 8 to 14, read as UTF-8 text, and only the
                            // part before the first space is kept. The single byte at offset 15 is
                            // converted on its own as the last argument.
                            infos[type] = SystemInfoObject.IntType(
                                Converter.byteArrayToInt(value.copyOfRange(index, index + 4)),
                                Converter.byteArrayToInt(value.copyOfRange(index + 4, index + 8)),
                                String(
                                    value.copyOfRange(
                                        index + 8,
                                        index + 15
                                    )
                                ).split(" ")[0].ifEmpty {
                                    // An empty first token, such as unit bytes that start with a
                                    // space, becomes null rather than an empty unit.
                                    null
                                },
                                Converter.byteArrayToInt(
                                    value.copyOfRange(
                                        index + 16 - 1,
                                        index + 16
                                    )
                                )
                            )
                        }
                        else -> {
                            // Uses the same offsets as the int branch, with only the first two
                            // values read as floats.
                            infos[type] = SystemInfoObject.FloatType(
                                Converter.byteArrayToFloat(value.copyOfRange(index, index + 4)),
                                Converter.byteArrayToFloat(value.copyOfRange(index + 4, index + 8)),
                                String(
                                    value.copyOfRange(
                                        index + 8,
                                        index + 15
                                    )
                                ).split(" ")[0].ifEmpty {
                                    null
                                },
                                Converter.byteArrayToInt(
                                    value.copyOfRange(
                                        index + 16 - 1,
                                        index + 16
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

        /**
         * Walks the types in enum order, so a type that has not been decoded yet prints as null.
         */
        override fun toString(): String {
            var info = ""
            for (type in CpuInfo.Type.entries) {
                // The label is the literal "t", not the type name, and every entry ends with a
                // comma.
                info += """{t : ${infos[type]}},"""
            }
            return info
        }
    }

    /**
     * The tail fields are kept as decimal strings of the decoded ints and default to "0" until an
     * update succeeds.
     */
    data class GPUInfo(
        val infos: MutableMap<GpuInfo.Type, SystemInfoObject<*>> = mutableMapOf(),
        var state: String = "0",
        var isUMASku: String = "0",
        var baseClock: String = "0",
        var boostClock: String = "0",
        var ocClock: String = "0"
    ) {

        fun update(value: ByteArray) {
            // Needs 132 bytes: seven 16-byte records (112) followed by five 4-byte ints (20).
            if (value.size >= 16 * 7 + 4 * 5) {
                for (type in GpuInfo.Type.entries) {
                    // The `val` values must stay below 7 so that the records do not overlap the
                    // tail that starts at byte 112.
                    var index = type.`val` * 16
                    when (type) {
                        GpuInfo.Type.ProcessorFrequency, GpuInfo.Type.Usage, GpuInfo.Type.MemoryFrequency -> {
                            infos[type] = SystemInfoObject.IntType(
                                Converter.byteArrayToInt(value.copyOfRange(index, index + 4)),
                                Converter.byteArrayToInt(value.copyOfRange(index + 4, index + 8)),
                                String(value.copyOfRange(index + 8, index + 15)).split(" ")[0].ifEmpty { null },
                                Converter.byteArrayToInt(value.copyOfRange(index + 16 - 1, index + 16))
                            )
                        }
                        else -> {
                            infos[type] = SystemInfoObject.FloatType(
                                Converter.byteArrayToFloat(value.copyOfRange(index, index + 4)),
                                Converter.byteArrayToFloat(value.copyOfRange(index + 4, index + 8)),
                                String(value.copyOfRange(index + 8, index + 15)).split(" ")[0].ifEmpty { null },
                                Converter.byteArrayToInt(value.copyOfRange(index + 16 - 1, index + 16))
                            )
                        }
                    }
                }
                // The tail ints sit at offsets 112, 116, 120, 124 and 128, in that order.
                val index = 16 * 7
                state = Converter.byteArrayToInt(value.copyOfRange(index, index + 4)).toString()
                isUMASku = Converter.byteArrayToInt(value.copyOfRange(index + 4, index + 4 * 2)).toString()
                baseClock = Converter.byteArrayToInt(value.copyOfRange(index + 4 * 2, index + 4 * 3)).toString()
                boostClock = Converter.byteArrayToInt(value.copyOfRange(index + 4 * 3, index + 4 * 4)).toString()
                ocClock = Converter.byteArrayToInt(value.copyOfRange(index + 4 * 4, index + 4 * 5)).toString()
            }
        }

        override fun toString(): String {
            var info = ""
            for (type in GpuInfo.Type.entries) {
                info += """{t : ${infos[type]}},"""
            }
            // Appended after the per-type entries, which already end with a comma.
            info += """, state: $state, isUMASku: $isUMASku, baseClock: $baseClock, boostClock: $boostClock, ocClock: $ocClock"""
            return info
        }
    }

    /**
     * All five values are stored as Float.toString text, so 512 decoded from bytes 0 to 3 becomes
     * "512.0".
     */
    data class StorageInfo(
        var diskSize: String = "0",
        var diskSizeMax: String = "0",
        var memory: String = "0",
        var memoryMax: String = "0",
        var fanAcoustic: String = "0"
    ) {

        fun update(value: ByteArray) {
            // Needs 20 bytes, five consecutive 4-byte floats at offsets 0, 4, 8, 12 and 16.
            if (value.size >= 4 * 5) {
                diskSize = Converter.byteArrayToFloat(value.copyOfRange(0, 4)).toString()
                diskSizeMax = Converter.byteArrayToFloat(value.copyOfRange(4, 8)).toString()
                memory = Converter.byteArrayToFloat(value.copyOfRange(8, 12)).toString()
                memoryMax = Converter.byteArrayToFloat(value.copyOfRange(12, 16)).toString()
                fanAcoustic = Converter.byteArrayToFloat(value.copyOfRange(16, 20)).toString()
            }
        }

        override fun toString(): String {
            return "diskSize: $diskSize, diskSizeMax: $diskSizeMax, memory: $memory, memoryMax: $memoryMax, fanAcoustic: $fanAcoustic"
        }
    }

    /**
     * Modes are held as raw ints and currentMode is held as its decimal string.
     */
    data class OperatingInfo(
        var currentMode: String = "0",
        var isPadMode: Boolean = false,
        var isVertical: Boolean = false,
        var enableModes: Int = 0,
        var displayModes: Int = 0
    ) {

        fun update(value: ByteArray) {
            if (value.size >= 4 * 5) {
                currentMode = Converter.byteArrayToInt(value.copyOfRange(0, 4)).toString()
                // A flag is true only when its int equals exactly 1, so 0, 2 or -1 all give false.
                isPadMode = Converter.byteArrayToInt(value.copyOfRange(4, 8)) == 1
                isVertical = Converter.byteArrayToInt(value.copyOfRange(8, 12)) == 1
                enableModes = Converter.byteArrayToInt(value.copyOfRange(12, 16))
                displayModes = Converter.byteArrayToInt(value.copyOfRange(16, 20))
            }
        }

        override fun toString(): String {
            return "currentMode: $currentMode, isPadMode: $isPadMode, isVertical: $isVertical, enableModes: $enableModes, displayModes: $displayModes"
        }
    }

    data class DeviceInfo(
        @Json(name = "Protocol") val protocol: String,
        @Json(name = "GPU") val gpuInfo: String,
        @Json(name = "CPU") val cpuInfo: String,
        @Json(name = "Model") val model: String,
        @Json(name = "BL") val brandLine: Int,
        @Json(name = "UWPVersion") val uwpVersion: String,
        @Json(name = "DEVICEID") val deviceID: String,
        @Json(name = "ROGID") val rogID: String
    ) : Parcelable {

        /**
         * Each `!!` throws NullPointerException if the Parcel holds a null string at that
         * position.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        /**
         * The order must mirror the parcel constructor exactly; brandLine is the only int and sits
         * fifth.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(protocol)
            parcel.writeString(gpuInfo)
            parcel.writeString(cpuInfo)
            parcel.writeString(model)
            parcel.writeInt(brandLine)
            parcel.writeString(uwpVersion)
            parcel.writeString(deviceID)
            parcel.writeString(rogID)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the outer class the static CREATOR field that the
         * Parcel framework looks up.
         */
        companion object CREATOR : Parcelable.Creator<DeviceInfo> {
            override fun createFromParcel(parcel: Parcel): DeviceInfo {
                return DeviceInfo(parcel)
            }

            override fun newArray(size: Int): Array<DeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * modeCount is decoded on its own and is never checked against modeList.size.
     */
    data class AppConfigModeObject(
        @Json(name = "Count") val modeCount: Int,
        @Json(name = "CurrentMode") val curMode: Int,
        @Json(name = "FeatureName") val featureName: String,
        @Json(name = "ModeList") val modeList: List<String>,
        @Json(name = "UUID") val uuid: String
    ) : Parcelable {

        /**
         * The mode list is rebuilt with createStringArrayList to match writeStringList in
         * writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(modeCount)
            parcel.writeInt(curMode)
            parcel.writeString(featureName)
            parcel.writeStringList(modeList)
            parcel.writeString(uuid)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AppConfigModeObject> {
            override fun createFromParcel(parcel: Parcel): AppConfigModeObject {
                return AppConfigModeObject(parcel)
            }

            override fun newArray(size: Int): Array<AppConfigModeObject?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * featuresStatus holds 40 shorts. The generated copy() shares this same array, so an update on
     * one copy is visible through the other.
     */
    data class SystemConfig(
        var supportFeatures: Int = 17,
        var featuresStatus: ShortArray = ShortArray(40)
    ) {

        fun update(value: ByteArray) {
            // Needs 84 bytes: a 4-byte int followed by forty 2-byte shorts.
            if (value.size >= 4 + (2 * 40)) {
                supportFeatures = Converter.byteArrayToInt(value.copyOfRange(0, 4))
                for (i in 0 until 40) {
                    // Entry i starts at byte 4 + 2i, so the last entry (i = 39) reads bytes 82 and
                    // 83. The array is filled in place rather than replaced.
                    featuresStatus[i] = Converter.byteArrayToShort(value.copyOfRange(4 + (2 * i), 4 + (2 * i) + 2))
                }
            }
        }

        /**
         * The generated data-class equality would compare arrays by reference, so this override
         * compares the contents with contentEquals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SystemConfig

            if (supportFeatures != other.supportFeatures) return false
            if (!featuresStatus.contentEquals(other.featuresStatus)) return false

            return true
        }

        /**
         * Combines contentHashCode with the int, so two equal configs hash the same.
         */
        override fun hashCode(): Int {
            var result = supportFeatures
            result = 31 * result + featuresStatus.contentHashCode()
            return result
        }

        /**
         * contentToString prints the elements rather than the array's identity.
         */
        override fun toString(): String {
            return "SystemConfig(supportFeatures=$supportFeatures, featuresStatus=${featuresStatus.contentToString()})"
        }
    }
}
