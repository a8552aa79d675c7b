/*
 * Innermost payload of the global-status response, holding the RedirectFlag and WebsiteCode
 * strings. It is parceled as exactly two consecutive strings.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteObject(
    @Json(name = "RedirectFlag") val flag: String,
    @Json(name = "WebsiteCode") val websiteCode: String
):Parcelable{
    override fun describeContents() = 0

    /**
     * EliteResult writes nothing of its own, so these two strings come directly after
     * EliteGlobalStatus's status.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.flag)
        dest.writeString(this.websiteCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteObject> = object : Parcelable.Creator<EliteObject> {
            // Each !! throws if a null comes back at that position.
            override fun createFromParcel(source: Parcel) = EliteObject(
                source.readString()!!,
                source.readString()!!
            )
            override fun newArray(size: Int) = arrayOfNulls<EliteObject>(size)
        }
    }
}
