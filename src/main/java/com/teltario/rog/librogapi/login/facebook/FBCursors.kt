/*
 * Holds the before and after cursor strings of a paged result and parcels them as two strings in
 * that order, which createFromParcel reads back the same way.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FBCursors(
        @Json(name = "before") val before: String,
        @Json(name = "after") val after: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBCursors> {
        override fun createFromParcel(parcel: Parcel): FBCursors {
            return FBCursors(
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FBCursors?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Swapping these two writes without also changing the reader would swap the cursors.
        dest.writeString(before)
        dest.writeString(after)
    }

    override fun describeContents(): Int {
        return 0
    }
}
