/*
 * Holds one activity-history entry that Moshi decodes from the JSON keys ActivityId, ActivityName,
 * ActivityDate, Point and Exp, and makes it Parcelable. All five fields are nullable strings, so
 * nulls are written and read back without checks.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ActivityHistory(
    @Json(name = "ActivityId") val id: String?,
    @Json(name = "ActivityName") val name: String?,
    @Json(name = "ActivityDate") val date: String?,
    @Json(name = "Point") val point: String?,
    @Json(name = "Exp") val exp: String?
):Parcelable{
    override fun describeContents() = 0

    /**
     * Keep the order as id, name, date, point, exp, because createFromParcel reads the values back
     * by position, not by name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.date)
        dest.writeString(this.point)
        dest.writeString(this.exp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityHistory> = object : Parcelable.Creator<ActivityHistory> {
            override fun createFromParcel(source: Parcel) = ActivityHistory(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<ActivityHistory>(size)
        }
    }

}
