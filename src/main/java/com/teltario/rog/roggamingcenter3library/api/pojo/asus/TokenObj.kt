/*
 * Holds one token entry mapped from JSON by Moshi and writes its three strings to a Parcel in the
 * same order that the Parcel constructor reads them.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class TokenObj(
        @Json(name = "Token") val token: String,
        @Json(name = "ExpireDate") val expireDate: String,
        @Json(name = "AllowList") val allowList: String?
) : Parcelable {
    /**
     * The two !! reads make a null token or expire date in the Parcel throw NullPointerException,
     * while allowList may be read back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(expireDate)
        parcel.writeString(allowList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenObj> {
        override fun createFromParcel(parcel: Parcel): TokenObj {
            return TokenObj(parcel)
        }

        override fun newArray(size: Int): Array<TokenObj?> {
            return arrayOfNulls(size)
        }
    }
}
