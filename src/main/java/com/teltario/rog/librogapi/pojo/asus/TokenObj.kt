/*
 * Holds one token entry with its expiry text and an optional allow list, parcelled as three
 * strings in field order.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TokenObj constructor(
    @Json(name = "Token")
    val token: String,
    @Json(name = "ExpireDate")
    val expireDate: String,
    @Json(name = "AllowList")
    val allowList: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(expireDate)
        parcel.writeString(allowList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TokenObj> {
        override fun createFromParcel(parcel: Parcel): TokenObj = TokenObj(parcel)

        override fun newArray(size: Int): Array<TokenObj?> = arrayOfNulls(size)
    }
}
