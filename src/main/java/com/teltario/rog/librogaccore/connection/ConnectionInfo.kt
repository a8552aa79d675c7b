/*
 * Holds a device's connection details, read from JSON by Moshi under the annotated keys and passed
 * between Android components as a Parcelable. toJsonString writes the same keys back by hand and
 * nests each LanInfo's own JSON inside the list.
 */
package com.teltario.rog.librogaccore.connection

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConnectionInfo(
    @Json(name = "bluetooth")
    val btName: String = "",
    @Json(name = "MAC")
    val address: String = "",
    @Json(name = "AdvertisingName")
    val bleName: String = "",
    @Json(name = "AC6BLE")
    val bleV2Name: String = "",
    @Json(name = "LanInfo")
    val lanInfo: List<LanInfo> = listOf(),
    @Json(name = "ACR")
    val acr: String = "0",
    @Json(name = "ACV")
    val acv: String = "0.0.0"
) : Parcelable {

    /**
     * A comma follows every LanInfo except the last, so two entries give [{...},{...}] and an
     * empty list gives "LanInfo":[].
     */
    fun toJsonString() = "{\"bluetooth\":\"$btName\"," +
            "\"MAC\":\"$address\"," +
            "\"AdvertisingName\":\"$bleName\"," +
            "\"AC6BLE\":\"$bleV2Name\"," +
            "\"ACR\":\"$acr\"," +
            "\"ACV\":\"$acv\"," +
            "\"LanInfo\":" +
            "[${lanInfo.mapIndexed { index: Int, info: LanInfo ->
                if (index < lanInfo.lastIndex) {
                    "${info.toJsonString()},"
                } else {
                    info.toJsonString()
                }
            }.fold("") { acc, s ->  acc + s }
            }]" +
            "}"
}
