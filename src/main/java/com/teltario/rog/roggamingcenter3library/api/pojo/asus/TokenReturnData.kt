/*
 * Holds the status, message and token result of a response mapped from JSON by Moshi, and parcels
 * them as two strings followed by the nested result.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class TokenReturnData(
        @Json(name = "Status") val status: String,
        @Json(name = "Message") val message: String,
        @Json(name = "Result") val result: TokenResult
) : Parcelable {
    /**
     * The nested result is read by calling TokenResult.CREATOR directly, which matches
     * writeToParcel writing it in place with no class name, so this read must stay after the two
     * strings.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            TokenResult.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(message)
        result.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenReturnData> {
        override fun createFromParcel(parcel: Parcel): TokenReturnData {
            return TokenReturnData(parcel)
        }

        override fun newArray(size: Int): Array<TokenReturnData?> {
            return arrayOfNulls(size)
        }
    }
}
