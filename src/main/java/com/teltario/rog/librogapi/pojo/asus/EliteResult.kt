/*
 * Wrapper for the JSON Result object, whose Obj entry becomes an EliteObject. It adds nothing of
 * its own to a parcel. Both writing and reading delegate straight to EliteObject, so the parcel
 * holds only the wrapped object's two strings.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteResult(
    @Json(name = "Obj") val obj: EliteObject
):Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        this.obj.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteResult> = object : Parcelable.Creator<EliteResult> {
            override fun createFromParcel(source: Parcel) = EliteResult(EliteObject.CREATOR.createFromParcel(source))
            override fun newArray(size: Int) = arrayOfNulls<EliteResult>(size)
        }
    }
}
