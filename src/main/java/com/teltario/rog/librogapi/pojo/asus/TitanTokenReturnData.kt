/*
 * Maps the access_token, token_type, expires_in and scope JSON fields, and parcels them in
 * declaration order as three strings around one int.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TitanTokenReturnData(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "token_type")
    val tokenType: String,
    @Json(name = "expires_in")
    val expiresIn: Int,
    @Json(name = "scope")
    val scope: String
) : Parcelable {
    /**
     * Reads must follow the write order exactly, because a Parcel stores no field names. The int
     * comes third, and each string read with !! throws if a null was stored.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(tokenType)
        parcel.writeInt(expiresIn)
        parcel.writeString(scope)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TitanTokenReturnData> {
        override fun createFromParcel(parcel: Parcel): TitanTokenReturnData = TitanTokenReturnData(parcel)

        override fun newArray(size: Int): Array<TitanTokenReturnData?> = arrayOfNulls(size)
    }
}
