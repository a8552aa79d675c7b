/*
 * Carries the value of the x_ms_blob_type JSON key and parcels it as a single string.
 * SasTokenResult writes this object inline inside its own parcel, so the one-string layout here
 * must match what Obj.CREATOR reads back.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * Blob type entry of the upload headers.
 */
data class Obj (
    @Json(name = "x_ms_blob_type")
    val blob:String = ""
): Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(blob)
    }

    class Creator : Parcelable.Creator<Obj> {
        override fun createFromParcel(parcel: Parcel): Obj {
            return Obj(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Obj?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Obj> = Creator()
    }
}
