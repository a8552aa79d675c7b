/*
 * Request body holding an id, an int type and a file name, mapped to the JSON keys id, type and
 * filename. When no type is given, it defaults to 1. The parcel layout is string, int, string, and
 * createFromParcel must read in that order because parcel values carry no field names.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * {"id":"","type":1,"filename":"kaaos.xml"}
 */
data class SasTokenBody(
    @Json(name = "id")
    val id:String = "",
    @Json(name = "type")
    val type:Int = 1,
    @Json(name = "filename")
    val fileName:String = ""
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(type)
        dest.writeString(fileName)
    }

    class Creator : Parcelable.Creator<SasTokenBody> {
        override fun createFromParcel(parcel: Parcel): SasTokenBody {
            // Reading out of order would put the int where a string is expected; for example,
            // swapping the first two reads would misread type.
            return SasTokenBody(parcel.readString()!!, parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SasTokenBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SasTokenBody> = Creator()
    }
}
