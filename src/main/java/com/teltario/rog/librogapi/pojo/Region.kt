/*
 * Holds one region name and two integers, age and type, that Moshi maps from the JSON keys Region,
 * age and type. It parcels them as one string followed by two ints.
 */
package com.teltario.rog.librogapi.pojo

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class Region(
        @Json(name = "Region") val region: String,
        @Json(name = "age") val age: Int,
        @Json(name = "type") val type: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeString(region)
            it.writeInt(age)
            it.writeInt(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Region> {
            override fun createFromParcel(source: Parcel): Region {
                // This reads in exactly the order writeToParcel wrote. A null region string throws
                // here because of !!.
                return Region(source.readString()!!, source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<Region?> {
                return arrayOfNulls(size)
            }
        }
    }
}
