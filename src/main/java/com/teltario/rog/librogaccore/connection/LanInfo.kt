/*
 * Holds one LAN endpoint, read from JSON keys ip and port, and Parcelable for Android.
 */
package com.teltario.rog.librogaccore.connection

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LanInfo(
    @Json(name = "ip")
    val ip: String,
    @Json(name = "port")
    val port: Int
) : Parcelable {
    /**
     * Port is written as a quoted string, so port 80 becomes "80".
     */
    fun toJsonString(): String {
        return "{" +
                "\"ip\":\"$ip\"," +
                "\"port\":\"$port\"" +
                "}"
    }
}
