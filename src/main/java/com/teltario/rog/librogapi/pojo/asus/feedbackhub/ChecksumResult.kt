/*
 * Holds a checksum reply with the JSON keys id, filename and success, where the filename value
 * lands in the checksum property. It can cross Android components as a Parcelable by writing and
 * reading its three values in one fixed order.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ChecksumResult(
        @Json(name = "id") val id: String = "",
        @Json(name = "filename") val checksum: String = "",
        @Json(name = "success") val success: Boolean = false
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(checksum)
        // The flag is stored as 1 for true and 0 for false, and createFromParcel reads any
        // non-zero value as true.
        dest.writeInt(if (success) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<ChecksumResult> {
            override fun createFromParcel(parcel: Parcel): ChecksumResult {
                return ChecksumResult(
                        id = parcel.readString()!!,
                        checksum = parcel.readString()!!,
                        success = (parcel.readInt() != 0)
                )
            }

            override fun newArray(size: Int): Array<ChecksumResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
