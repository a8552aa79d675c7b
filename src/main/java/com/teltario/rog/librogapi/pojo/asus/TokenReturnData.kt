/*
 * Holds a status, a message and a TokenResult, and parcels the nested result inline after the two
 * strings.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TokenReturnData constructor(
    @Json(name = "Status")
    val status: String,
    @Json(name = "Message")
    val message: String,
    @Json(name = "Result")
    val result: TokenResult
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        TokenResult.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(message)
        result.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TokenReturnData> {
        override fun createFromParcel(parcel: Parcel): TokenReturnData = TokenReturnData(parcel)

        override fun newArray(size: Int): Array<TokenReturnData?> = arrayOfNulls(size)
    }
}
