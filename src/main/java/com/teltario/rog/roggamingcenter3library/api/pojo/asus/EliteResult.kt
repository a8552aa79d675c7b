/*
 * Wraps the single "Obj" JSON field as an EliteObject and makes it Parcelable by handing both
 * writing and reading to EliteObject's own parcel format, adding no bytes of its own.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class EliteResult(
        @Json(name = "Obj") val obj: EliteObject) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        obj.writeToParcel(this, flags)
    }

    class Creator : Parcelable.Creator<EliteResult> {
        /**
         * Reads back exactly what writeToParcel wrote, which is only the EliteObject's data.
         */
        override fun createFromParcel(source: Parcel): EliteResult = EliteResult(
                parcelableCreator<EliteObject>().createFromParcel(source)
        )

        override fun newArray(size: Int): Array<EliteResult?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteResult> = Creator()
    }
}
