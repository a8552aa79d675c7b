/*
 * Pairs an id string with an FBAppInfo and flattens both into one parcel. The id string comes
 * first, then the app's fields inline, with no length or marker between them.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FBBusinessData(
        @Json(name = "id") val id: String,
        @Json(name = "app") val app: FBAppInfo
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBBusinessData> {
        override fun createFromParcel(parcel: Parcel): FBBusinessData {
            // The id must be read before delegating, because FBAppInfo's creator consumes the next
            // four strings.
            return FBBusinessData(
                    parcel.readString()!!,
                    FBAppInfo.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FBBusinessData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        app.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
