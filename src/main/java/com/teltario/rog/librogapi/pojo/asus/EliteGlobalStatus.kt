/*
 * Top of a three-level response: a status string plus an EliteResult, which wraps an EliteObject
 * of two strings. Parceling follows the same chain. A status of "OK" therefore appears in the
 * parcel as three consecutive strings: "OK", then the flag, then the website code.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteGlobalStatus(
    @Json(name = "Status") val status: String,
    @Json(name = "Result") val result: EliteResult
):Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.status)
        this.result.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteGlobalStatus> = object : Parcelable.Creator<EliteGlobalStatus> {
            // Reads the status first and then hands the same parcel to EliteResult, matching the
            // write order above.
            override fun createFromParcel(source: Parcel) = EliteGlobalStatus(
                source.readString()!!,
                EliteResult.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int) = arrayOfNulls<EliteGlobalStatus>(size)
        }
    }
}
