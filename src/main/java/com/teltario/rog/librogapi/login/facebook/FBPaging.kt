/*
 * Wraps a single FBCursors and writes nothing of its own to the parcel, so its bytes are exactly
 * the cursor pair: before, then after.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FBPaging(
        @Json(name = "cursors") val cursors: FBCursors
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBPaging> {
        override fun createFromParcel(parcel: Parcel): FBPaging {
            return FBPaging(FBCursors.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FBPaging?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing delegates entirely to the cursors, which keeps the layout that the creator above
        // expects.
        cursors.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
