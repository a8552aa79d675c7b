/*
 * Pairs two strings read from the JSON keys "desktop" and "mobile", and parcels them in that order
 * so that createFromParcel reads them back in the same sequence.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ItemContent(
    @Json(name = "desktop") val desktop:String,
    @Json(name = "mobile") val mobile:String)
    : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(desktop)
        writeString(mobile)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemContent> {
            override fun createFromParcel(parcel: Parcel): ItemContent {
                val desktop = parcel.readString()
                val mobile = parcel.readString()
                // A string written as null reads back as null, and !! then throws
                // NullPointerException, so neither field can be null in a parcel.
                return ItemContent(desktop!!,mobile!!)
            }

            override fun newArray(size: Int): Array<ItemContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
