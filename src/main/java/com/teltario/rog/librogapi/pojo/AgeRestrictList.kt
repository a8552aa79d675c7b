/*
 * Holds a status, a message and a list of Region entries that Moshi maps from the JSON keys
 * Status, Message and Result. It parcels them as the two strings, then the list size, then each
 * Region's own fields, and the CREATOR reads them back in that same order.
 */
package com.teltario.rog.librogapi.pojo

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.squareup.moshi.Json

data class AgeRestrictList(
        @Json(name = "Status")
        val status: String,
        @Json(name = "Message")
        val message: String,
        @Json(name = "Result")
        val ageList: List<Region>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(message)
        // The count goes first so that createFromParcel knows how many Region records follow. Each
        // record is written inline by Region.writeToParcel rather than as a parcelable carrying a
        // class name.
        dest.writeInt(ageList.size)
        for (i in ageList) {
            i.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Creator<AgeRestrictList> = object : Creator<AgeRestrictList> {
            override fun createFromParcel(source: Parcel): AgeRestrictList =
                    AgeRestrictList(source.readString()!!, source.readString()!!, source.let {
                        // A null status or message read back here throws because of the !! checks,
                        // so both strings must be present in the parcel.
                        val size = it.readInt()

                        List<Region>(size) { Region.CREATOR.createFromParcel(source) }
                    })
            override fun newArray(size: Int): Array<AgeRestrictList?> = arrayOfNulls(size)
        }
    }
}
