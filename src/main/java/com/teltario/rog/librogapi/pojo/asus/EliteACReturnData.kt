/*
 * Holds a Status/Message/Result response whose Result is an EliteUserProfileForACResult, and makes
 * it Parcelable. Reading mirrors writing step for step: two strings first, then the nested result
 * is rebuilt from the same parcel by its own CREATOR.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteACReturnData(
    @Json(name = "Status") val status: String,
    @Json(name = "Message") val message: String,
    @Json(name = "Result") val result: EliteUserProfileForACResult
):Parcelable{
    override fun describeContents() = 0

    /**
     * The nested result is written inline with no length prefix, so reordering these writes would
     * break createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.status)
        dest.writeString(this.message)
        this.result.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteACReturnData> = object : Parcelable.Creator<EliteACReturnData> {
            override fun createFromParcel(source: Parcel) = EliteACReturnData(
                source.readString()!!,
                source.readString()!!,
                EliteUserProfileForACResult.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int) = arrayOfNulls<EliteACReturnData>(size)
        }
    }
}
