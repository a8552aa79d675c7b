/*
 * Carries the code and state strings that Moshi maps from JSON, and parcels them as two strings in
 * that order.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TitanAuthCodeReturnData constructor(
    @Json(name = "code")
    val code: String,
    @Json(name = "state")
    val state: String
) : Parcelable {
    /**
     * Both reads use !!, so a Parcel holding a null string in either slot throws
     * NullPointerException instead of building the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(state)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TitanAuthCodeReturnData> {
        override fun createFromParcel(parcel: Parcel): TitanAuthCodeReturnData = TitanAuthCodeReturnData(parcel)

        override fun newArray(size: Int): Array<TitanAuthCodeReturnData?> = arrayOfNulls(size)
    }
}
