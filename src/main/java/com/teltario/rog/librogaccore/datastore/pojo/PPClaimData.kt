/*
 * Holds a date-time string, a region string and an integer age under Moshi JSON names. It can be
 * emitted as hand-built JSON, and it round-trips through an Android Parcel as two strings followed
 * by an int.
 */
package com.teltario.rog.librogaccore.datastore.pojo

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class PPClaimData(
    @Json(name = "dateTime") val dateTime: String,
    @Json(name = "region") val region: String,
    @Json(name = "age") val age: Int
) : Parcelable {
    fun toJsonString() = "{\"dateTime\":\"${this.dateTime}\"," +
            "\"region\":\"${this.region}\"," +
            "\"age\":\"${age}\"}"

    /**
     * The order is two strings then one int, matching writeToParcel; a null string from the parcel
     * makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readInt()
    )


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dateTime)
        dest.writeString(region)
        dest.writeInt(age)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PPClaimData> {
        override fun createFromParcel(parcel: Parcel): PPClaimData {
            return PPClaimData(parcel)
        }

        override fun newArray(size: Int): Array<PPClaimData?> {
            return arrayOfNulls(size)
        }
    }

}
