/*
 * Holds four string fields of an app record, mapped from JSON keys by Moshi, and carries them
 * across Android parcels. The creator reads the strings in the same order that writeToParcel
 * writes them: category, link, name, id. Reordering either side would shift values into the wrong
 * fields.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FBAppInfo(
        @Json(name = "category") val category: String,
        @Json(name = "link") val link: String,
        @Json(name = "name") val name: String,
        @Json(name = "id") val id: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBAppInfo> {
        override fun createFromParcel(parcel: Parcel): FBAppInfo {
            // Each readString result is asserted non-null, which matches the non-null properties
            // written below.
            return FBAppInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FBAppInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(category)
        dest.writeString(link)
        dest.writeString(name)
        dest.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }
}
