/*
 * Carries the JSON fields filename, size, checksum and is_succeed as a Moshi-mapped body that can
 * also be passed as a Parcelable. Every property has a default, so an instance can be built with
 * no arguments.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ChecksumRequestBody(
        @Json(name = "filename") val id: String = "",
        @Json(name = "size") val size: Int = 0,
        @Json(name = "checksum") val checksum: String = "",
        @Json(name = "is_succeed") val success: Boolean = false
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(size)
        dest.writeString(checksum)
        // The flag is written as an int, 1 for true and 0 for false, and createFromParcel turns
        // any non-zero int back into true.
        dest.writeInt(if (success) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<ChecksumRequestBody> {
            override fun createFromParcel(parcel: Parcel): ChecksumRequestBody {
                return ChecksumRequestBody(
                        id = parcel.readString()!!,
                        size = parcel.readInt(),
                        checksum = parcel.readString()!!,
                        success = (parcel.readInt() != 0)
                )
            }

            override fun newArray(size: Int): Array<ChecksumRequestBody?> {
                return arrayOfNulls(size)
            }
        }
    }
}
