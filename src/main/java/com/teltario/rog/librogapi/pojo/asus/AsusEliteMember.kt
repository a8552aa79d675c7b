/*
 * Holds a Status/Message/Result response whose Result is decoded into an EliteUserProfile, and
 * makes it Parcelable. The profile is written into the same parcel directly after the two strings.
 * Its CREATOR therefore has to read back exactly what its writeToParcel wrote.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class AsusEliteMember(
    @Json(name = "Status") val status: String,
    @Json(name = "Message") val message: String,
    @Json(name = "Result") val eliteMember: EliteUserProfile
):Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.status)
        dest.writeString(this.message)
        this.eliteMember.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AsusEliteMember> = object : Parcelable.Creator<AsusEliteMember> {
            // Each !! throws a NullPointerException if the parcel gives back null at that
            // position.
            override fun createFromParcel(source: Parcel) = AsusEliteMember(
                source.readString()!!,
                source.readString()!!,
                EliteUserProfile.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int) = arrayOfNulls<AsusEliteMember>(size)
        }
    }
}
